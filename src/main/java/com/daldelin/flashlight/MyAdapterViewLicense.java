/*
 * Adapter that lists ObjectLicense names. Each row holder finds its single title view once, and
 * each bind sets that view's text to the item's name and tags it with its position.
 */
package com.daldelin.flashlight;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class MyAdapterViewLicense extends RecyclerView.Adapter<MyAdapterViewLicense.MyViewHolder2> {

    /**
     * The list is kept by reference; its size and items are read on every call.
     */
    private List<ObjectLicense> mDataSet;

    public static class MyViewHolder2 extends RecyclerView.ViewHolder {
        TextView license_name;

        View v;

        public MyViewHolder2(View v) {
            super(v);
            this.v = v;
            license_name = (TextView) v.findViewById(R.id.title_license);
        }
    }

    // Inicialização necessária para criar uma lista personizalizada
    public MyAdapterViewLicense(List<ObjectLicense> myDataSet) {
        mDataSet = myDataSet;
    }

    // Criando novas Views
    @Override
    public MyViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_licenseview, parent, false);

        MyViewHolder2 vh = new MyViewHolder2(v);

        return vh;
    }

    // Onde a Views são atualizadas com elementos de uma lista de dados.
    @Override
    public void onBindViewHolder(MyViewHolder2 holder, int position) {
        holder.license_name.setText(mDataSet.get(position).name);
        // The tag is the position at bind time.
        holder.license_name.setTag(position);
    }

    // É usada pelo gerenciador de layout.
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


}
