/*
 * Shows the installed version and its install date, and closes when the back button is pressed.
 */
package com.melnelia.www.myware;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Informa extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informa);

        TextView vers = findViewById(R.id.id_version);
        // For example, version V installed on D shows "v. V instalado el D".
        vers.setText("v. " + Util.getVersion() + " instalado el " + Util.getFechaVersion());

        Button volvr = findViewById(R.id.id_volver);
        volvr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Closing returns the user to the previous screen; anything thrown is printed
                    // rather than passed on.
                    finish();
                }
                catch (Throwable th)
                {
                    th.printStackTrace();
                }
            }
        });

    }
}
