/*
 * Lets the user pick one of sixteen fixed colours for a generated code and writes the choice
 * straight into static fields of QrSettings rather than into a result Intent. The starting
 * intent's boolean extra "isFrontColor" is read once in setupList and decides whether a tap sets
 * the foreground or the background pair of fields. onCreate inflates the shared list layout,
 * titles the toolbar, then builds the list and attaches the inner adapter. Its row holders reach
 * the shared items list and the isFrontColor flag through the enclosing activity. The caller gets
 * only RESULT_OK and must read QrSettings afterwards.
 */
package com.ralvilix.qrbarcodeScanner.pro.generatecode;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvilix.qrbarcodeScanner.pro.R;
import com.ralvilix.qrbarcodeScanner.pro.utility.QrSettings;

import java.util.ArrayList;

public class SelectColorActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ColorAdapter adapter;
    ArrayList<CodeTypeEntry> items;
    /**
     * Stays false when no extras arrive or the key is missing, so by default a pick changes the
     * background colour.
     */
    private boolean isFrontColor;

    /**
     * Hides the action bar's own title and clears the toolbar title so only the custom txtTitle
     * view shows the colour label; no up arrow is shown.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitle("");
        TextView title = (TextView) toolbar.findViewById(R.id.txtTitle);
        title.setText(getString(R.string.lbl_color));
    }

    private void setupList() {
        // getExtras returns null when the intent carries no extras, hence the check;
        // Bundle.getBoolean also gives false for an absent key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFrontColor = extras.getBoolean("isFrontColor");
        }

        items = new ArrayList<>();
        // Each colour int comes from Color.parseColor on the same hex string shown beside it; for
        // example "#808080" parses to an opaque colour with red, green and blue each at 128. The
        // adapter and onClick treat getId as that colour int.
        items.add(new CodeTypeEntry("White", "#FFFFFF", Color.parseColor("#FFFFFF"), "RGB(255, 255, 255)"));
        items.add(new CodeTypeEntry("Silver", "#C0C0C0", Color.parseColor("#C0C0C0"), "RGB(192, 192, 192)"));
        items.add(new CodeTypeEntry("Gray", "#808080", Color.parseColor("#808080"), "RGB(128, 128, 128)"));
        items.add(new CodeTypeEntry("Black", "#000000", Color.parseColor("#000000"), "RGB(0, 0, 0)"));
        items.add(new CodeTypeEntry("Red", "#FF0000", Color.parseColor("#FF0000"), "RGB(255, 0, 0)"));
        items.add(new CodeTypeEntry("Maroon", "#800000", Color.parseColor("#800000"), "RGB(128, 0, 0)"));
        items.add(new CodeTypeEntry("Yellow", "#FFFF00", Color.parseColor("#FFFF00"), "RGB(255, 255, 0)"));
        items.add(new CodeTypeEntry("Olive", "#808000", Color.parseColor("#808000"), "RGB(128, 128, 0)"));
        items.add(new CodeTypeEntry("Lime", "#00FF00", Color.parseColor("#00FF00"), "RGB(0, 255, 0)"));
        items.add(new CodeTypeEntry("Green", "#008000", Color.parseColor("#008000"), "RGB(0, 128, 0)"));
        items.add(new CodeTypeEntry("Aqua", "#00FFFF", Color.parseColor("#00FFFF"), "RGB(0, 255, 255)"));
        items.add(new CodeTypeEntry("Teal", "#008080", Color.parseColor("#008080"), "RGB(0, 128, 128)"));
        items.add(new CodeTypeEntry("Blue", "#0000FF", Color.parseColor("#0000FF"), "RGB(0, 0, 255)"));
        items.add(new CodeTypeEntry("Navy", "#000080", Color.parseColor("#000080"), "RGB(0, 0, 128)"));
        items.add(new CodeTypeEntry("Fuchsia", "#FF00FF", Color.parseColor("#FF00FF"), "RGB(255, 0, 255)"));
        items.add(new CodeTypeEntry("Purple", "#800080", Color.parseColor("#800080"), "RGB(128, 0, 128)"));

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // One span gives a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameText;
            private View swatchView;

            public ColorViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.tvName);
                swatchView = view.findViewById(R.id.view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The picked colour goes to the foreground or the background setting
                if (isFrontColor) {
                    // The colour int from getId and the text from getKey are written together, so
                    // the stored colour and its label stay in step.
                    QrSettings.frontColor = items.get(getAdapterPosition()).getId();
                    QrSettings.frontColorText = items.get(getAdapterPosition()).getKey();
                } else {
                    QrSettings.backColor = items.get(getAdapterPosition()).getId();
                    QrSettings.backColorText = items.get(getAdapterPosition()).getKey();
                }
                // No data goes back with the result; the caller must read the chosen colour from
                // QrSettings.
                setResult(RESULT_OK);
                finish();
            }
        }

        public void bindItem(ColorViewHolder viewHolder, int position) {
            // The row text is the key and the description joined by one space, and the swatch view
            // is filled with the colour int from getId.
            viewHolder.nameText.setText(items.get(position).getKey() + " " + items.get(position).getDescription());
            viewHolder.swatchView.setBackgroundColor(items.get(position).getId());
        }

        public ColorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_color_type, null);
            return new ColorViewHolder(item);
        }
    }

    /**
     * The layout goes first because setupToolbar and setupList find their views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        setupToolbar();
        setupList();
    }
}
