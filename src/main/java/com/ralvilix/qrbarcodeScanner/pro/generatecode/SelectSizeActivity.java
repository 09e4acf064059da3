/*
 * Offers six square output sizes for a generated code and stores the tapped one in QrSettings for
 * the caller to read. onCreate sets the shared list layout, titles the toolbar and fills the items
 * list before the inner adapter is attached. The adapter reuses the row_qr_type row and hides its
 * icon, so each row shows only the size label. A tap writes the label and the pixel value into
 * QrSettings, returns RESULT_OK with no data and closes the screen.
 */
package com.ralvilix.qrbarcodeScanner.pro.generatecode;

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
import com.ralvilix.qrbarcodeScanner.pro.utility.QrSettings;

import java.util.ArrayList;

public class SelectSizeActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private SizeAdapter adapter;
    /**
     * Shared with the adapter and row holders through the enclosing activity; onClick uses each
     * entry's getId as a pixel size.
     */
    ArrayList<CodeTypeEntry> items;

    /**
     * Hides the action bar's title and up button and shows the size label in the toolbar's custom
     * txtTitle view.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitle("");
        TextView title = (TextView) toolbar.findViewById(R.id.txtTitle);
        title.setText(getString(R.string.lbl_size));
    }

    private void setupList() {
        items = new ArrayList<>();
        // Only the parenthesised text and the number differ between entries; the name and the
        // content type are the same in all six.
        items.add(new CodeTypeEntry("Small", "(300 x 300)", 300, ExtraKeys.ContentTypes.textType));
        items.add(new CodeTypeEntry("Small", "(350 x 350)", 350, ExtraKeys.ContentTypes.textType));
        items.add(new CodeTypeEntry("Small", "(400 x 400)", 400, ExtraKeys.ContentTypes.textType));
        items.add(new CodeTypeEntry("Small", "(500 x 500)", 500, ExtraKeys.ContentTypes.textType));
        items.add(new CodeTypeEntry("Small", "(600 x 600)", 600, ExtraKeys.ContentTypes.textType));
        items.add(new CodeTypeEntry("Small", "(800 x 800)", 800, ExtraKeys.ContentTypes.textType));

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new SizeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes first so the toolbar and recycler lookups in the setup methods find
        // their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        setupToolbar();
        setupList();
    }

    public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.SizeViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SizeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(SizeViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        public class SizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView typeText;
            private ImageView iconView;

            public SizeViewHolder(View view) {
                super(view);
                typeText = (TextView) view.findViewById(R.id.tvType);
                iconView = (ImageView) view.findViewById(R.id.ivIcon);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Sizes are square, so the same value sets width and height
                QrSettings.sizeText = items.get(getAdapterPosition()).getLabel();
                // getId supplies the pixel count for both fields, and sizeText keeps the label so
                // the caller can show the chosen size as text.
                QrSettings.width = items.get(getAdapterPosition()).getId();
                QrSettings.height = items.get(getAdapterPosition()).getId();
                // The caller gets no Intent data and reads the size from QrSettings.
                setResult(RESULT_OK);
                finish();
            }
        }

        public void bindItem(SizeViewHolder viewHolder, int position) {
            // row_qr_type has an icon slot, but sizes have no image, so it is hidden on every bind
            // and only the label shows.
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.typeText.setText(items.get(position).getLabel());
        }

        public SizeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_type, null);
            return new SizeViewHolder(item);
        }
    }
}
