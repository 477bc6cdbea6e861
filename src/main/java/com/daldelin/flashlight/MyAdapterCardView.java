/*
 * Adapter that shows a list of ObjectSettings as cards. RecyclerView asks for a holder per visible
 * card; the holder looks up the title, description and icon views once. Each bind then copies the
 * item at that position into them.
 */
package com.daldelin.flashlight;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class MyAdapterCardView extends RecyclerView.Adapter<MyAdapterCardView.MyViewHolder>{

    /**
     * The given list is kept as is. Its size and items are read on every count and bind, so
     * changes to it show up once the adapter is notified.
     */
    private List<ObjectSettings> mDataSet;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView card_name;
        TextView card_description;
        ImageView card_icon;

        View v;

        public MyViewHolder(View v) {
            super(v);
            this.v = v;
            card_name = (TextView) v.findViewById(R.id.title_card);
            card_description = (TextView) v.findViewById(R.id.desc_card);
            card_icon = (ImageView) v.findViewById(R.id.icon_card);
        }
    }

    // Passando a lista de dados como um parâmetro para o construtor do adapter
    public MyAdapterCardView(List<ObjectSettings> myDataSet) {
        mDataSet = myDataSet;
    }

    // Cria novas Views
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself; true would attach it
        // twice.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_cardview, parent, false);

        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    // Onde a Views são atualizadas com elementos de uma lista de dados.
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.card_name.setText(mDataSet.get(position).name);
        holder.card_description.setText(mDataSet.get(position).description);
        holder.card_icon.setImageDrawable(mDataSet.get(position).icon);
        // The icon is tagged with the position at bind time. It stays stale if items move without
        // a rebind.
        holder.card_icon.setTag(position);
    }

    // É usada pelo gerenciador de layout.
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


}
