package com.melnelia.www.myware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Login of the operator: checks the form, logs in on the company server through Cloud, lets the
 * user choose the company and asks MainActivity for a sync when it closes.
 */
public class LoginActivity extends AppCompatActivity {
    private UserLoginTask mAuthTask = null;
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmailView = findViewById(R.id.email);
        mEmailView.setText(Opciones.getEmailUsuario());
        mPasswordView = findViewById(R.id.password);
        mProgressView = findViewById(R.id.login_progress);
        mLoginFormView = findViewById(R.id.login_form);

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Nothing is sent while a field is wrong: the first wrong field shows its error and takes the
     * focus.
     */
    private void attemptLogin() {
        if (mAuthTask != null) return;
        mEmailView.setError(null);
        mPasswordView.setError(null);
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        } else if (password.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
        } else if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            Opciones.setEmailUsuario(email);
            Opciones.setPasswordUsuario(password);
            showProgress(true);
            mAuthTask = new UserLoginTask();
            mAuthTask.execute((Void) null);
        }
    }

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * With a single company it is taken at once; otherwise the user chooses it.
     */
    private void eligeEmpresa(final Cloud.LoginResponse respuesta) {
        final List<Cloud.DatabaseResponse> empresas = respuesta.databaseData;
        if (empresas.size() == 1) {
            entrar(respuesta, empresas.get(0));
            return;
        }
        String[] nombres = new String[empresas.size()];
        for (int i = 0; i < nombres.length; i++) nombres[i] = empresas.get(i).name;
        new AlertDialog.Builder(this)
                .setTitle(R.string.lb_seleccionEmp)
                .setItems(nombres, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        entrar(respuesta, empresas.get(which));
                    }
                })
                .show();
    }

    /**
     * A licence that ends in less than 30 days leaves its warning for MainActivity.onResume.
     */
    private void entrar(Cloud.LoginResponse respuesta, Cloud.DatabaseResponse empresa) {
        Opciones.setUuid(empresa.uuid);
        Opciones.setNombreEmpresa(empresa.name);
        Opciones.setIdUsuario(respuesta.userInfo.id);
        Opciones.setNombreUsuario(respuesta.userInfo.usuario);
        if (Util.fechaDiff(respuesta.businessLicence.updDate, Util.ahora()) < 30) {
            Opciones.setErr(Opciones.Errores.ERROR_LICENCIA_PROXIMA_CADUCAR.getValor());
        }
        Opciones.setSincronizaON(true);
        finish();
    }

    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
        Cloud myCloud = new Cloud();

        @Override
        protected Boolean doInBackground(Void... params) {
            myCloud.LogIn();
            return Opciones.getErr().equals(Opciones.Errores.ERROR_TODO_OK);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            showProgress(false);
            if (success) {
                eligeEmpresa(myCloud.respuestaLogin);
            } else {
                mPasswordView.setError(Opciones.getErr().getDescripcion());
                mPasswordView.requestFocus();
            }
        }
    }
}
