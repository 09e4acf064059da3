/*
 * Shows a one-column list of four barcode formats and returns the one the user taps to the
 * activity that started this screen. onCreate inflates the layout, then setupToolbar puts the
 * screen title into the toolbar's own text view. setupList fills the shared items list before it
 * attaches the inner adapter, since the adapter reads items on every call. A tap on a row builds a
 * result Intent with the entry's description under "type" and its key under "text", sets RESULT_OK
 * and closes the screen.
 */
package com.ralvilix.qrbarcodeScanner.pro.generatecode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvilix.qrbarcodeScanner.pro.R;

import java.util.ArrayList;

public class SelectCodeTypeActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private CodeTypeAdapter adapter;
    /**
     * Filled once in setupList and read by the adapter and its row holders through the enclosing
     * activity; it has to be set before the adapter is attached, or getItemCount would meet a null
     * list.
     */
    ArrayList<CodeTypeEntry> items;

    /**
     * The built-in action bar title is switched off and the toolbar title cleared, so only the
     * txtTitle view inside the toolbar shows the label; home and up are disabled, so no back arrow
     * is drawn.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitle("");
        TextView title = (TextView) toolbar.findViewById(R.id.txtTitle);
        title.setText(getString(R.string.lbl_code_type));
    }

    private void setupList() {
        items = new ArrayList<>();
        items.add(new CodeTypeEntry("QR Code", "UTF-8 characters Up to 1K", R.drawable.qrcode, "QR_CODE"));
        items.add(new CodeTypeEntry("code39", "Only A to Z, 0 to 9, -, ., $, /, +, %, * Up to 43 characters", R.drawable.barcode, "CODE_39"));
        items.add(new CodeTypeEntry("PDF 417", "ASCII characters Up to 1K", R.drawable.pdf, "PDF_417"));
        items.add(new CodeTypeEntry("Code 128", "80 ASCII characters from 0x20 to 0x7E", R.drawable.barcode, "CODE_128"));

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A grid with one span lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new CodeTypeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class CodeTypeAdapter extends RecyclerView.Adapter<CodeTypeAdapter.CodeTypeViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CodeTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(CodeTypeViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        /**
         * Each row shows the entry's key as its heading, its label as the smaller text and the
         * drawable resource from getId as the icon.
         */
        public void bindItem(CodeTypeViewHolder viewHolder, int position) {
            viewHolder.typeText.setText(items.get(position).getKey());
            viewHolder.descriptionText.setText(items.get(position).getLabel());
            viewHolder.iconView.setImageResource(items.get(position).getId());
        }

        public CodeTypeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_type, null);
            return new CodeTypeViewHolder(item);
        }

        public class CodeTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView typeText;
            private TextView descriptionText;
            private ImageView iconView;

            public CodeTypeViewHolder(View view) {
                super(view);
                typeText = (TextView) view.findViewById(R.id.tvType);
                descriptionText = (TextView) view.findViewById(R.id.tvDescription);
                iconView = (ImageView) view.findViewById(R.id.ivIcon);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // getAdapterPosition gives the tapped row's current index into items, so the
                // result carries that entry's description as the format and its key as display
                // text.
                intent.putExtra("type", items.get(getAdapterPosition()).getDescription());
                intent.putExtra("text", items.get(getAdapterPosition()).getKey());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * setContentView has to run first, because both setup methods look up views by id in the
     * inflated layout and would get null before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        setupToolbar();
        setupList();
    }
}
