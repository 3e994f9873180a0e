/*
 * Shows the lines of one document in a RecyclerView, one row per ItemDoc with units, code, article
 * name, a sum text and an observation. The adapter keeps the caller's list by reference, so
 * clear() empties that same list and then tells the view which range was removed.
 */
package facturacion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelia.www.myware.R;
import com.melnelia.www.myware.Util;

import java.util.ArrayList;

public class AdapterDoc extends RecyclerView.Adapter<AdapterDoc.ViewHolder> {
    /**
     * The caller's list itself. Rows read it on every bind, and clear() removes from it directly.
     */
    private ArrayList<ItemDoc> items;

    public AdapterDoc(ArrayList<ItemDoc> items){
        this.items = items;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mUnidades, mCodigo, mNomArt, mSuma, mObs;

        public ViewHolder(View itemView){
            super(itemView);
            mUnidades = itemView.findViewById(R.id.itemUnids);
            mCodigo = itemView.findViewById(R.id.itemCodigo);
            mNomArt = itemView.findViewById(R.id.itemNomArt);
            mSuma = itemView.findViewById(R.id.itemSuma);
            mObs = itemView.findViewById(R.id.itemObs);
        }
    }


    @Override
    public AdapterDoc.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_doc, parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ItemDoc it = items.get(position);
        holder.mNomArt.setText(it.getNombre());
        holder.mCodigo.setText(it.getCodigo());
        // Units are a double and go through Util.formatearUnidades. The other fields are strings
        // and are shown as stored.
        holder.mUnidades.setText(Util.formatearUnidades(it.getUnidades()));
        holder.mSuma.setText(it.getSumaUnid());
        holder.mObs.setText(it.getObs());

        // The VISIBLE branch is needed because holders are recycled, and a holder hidden for an
        // earlier row would otherwise stay hidden. getObs() must not be null, since equals is
        // called on it.
        if(it.getObs().equals("")){
            holder.mObs.setVisibility(View.GONE);
        }else{
            holder.mObs.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public void clear() {
        // The size is read once because each remove shrinks the list. Removing index 0 that many
        // times empties it: with 3 items there are three removals, then notifyItemRangeRemoved(0,
        // 3). An empty list sends no notification.
        final int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                items.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }
}
