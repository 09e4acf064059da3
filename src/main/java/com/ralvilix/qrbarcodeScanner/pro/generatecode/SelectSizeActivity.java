package com.ralvilix.qrbarcodeScanner.pro.generatecode;

import android.os.Bundle;
import android.support.v7.app.e;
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

public class SelectSizeActivity extends e {
    private RecyclerView recyclerView;
    private SizeAdapter adapter;
    ArrayList<CodeTypeEntry> items;

    private void setupToolbar() {
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        a(mToolbarView);
        f().b(false);
        f().a(false);
        f().c(false);
        mToolbarView.setTitle("");
        TextView title = (TextView) mToolbarView.findViewById(R.id.txtTitle);
        title.setText(getString(R.string.lbl_size));
    }

    private void setupList() {
        items = new ArrayList<>();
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
        adapter.c();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        setupToolbar();
        setupList();
    }

    public class SizeAdapter extends RecyclerView.a<SizeAdapter.SizeViewHolder> {
        @Override
        public int a() {
            return items.size();
        }

        @Override
        public SizeViewHolder a(ViewGroup viewGroup, int position) {
            return createViewHolder(viewGroup, position);
        }

        @Override
        public void a(SizeViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        public class SizeViewHolder extends RecyclerView.x implements View.OnClickListener {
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
                QrSettings.sizeLabel = items.get(e()).getLabel();
                QrSettings.sizeWidth = items.get(e()).getId();
                QrSettings.sizeHeight = items.get(e()).getId();
                setResult(RESULT_OK);
                finish();
            }
        }

        public void bindItem(SizeViewHolder mViewHolder, int position) {
            mViewHolder.iconView.setVisibility(View.GONE);
            mViewHolder.typeText.setText(items.get(position).getLabel());
        }

        public SizeViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_type, null);
            SizeViewHolder holder = new SizeViewHolder(item);
            return holder;
        }
    }
}
