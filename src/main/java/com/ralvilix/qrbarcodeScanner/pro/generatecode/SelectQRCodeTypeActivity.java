/*
 * Offers six kinds of content a QR code can hold and returns the one the user taps to the calling
 * activity. After onCreate sets the layout, setupToolbar shows the title. setupList then fills the
 * shared items list, each entry tagged with a constant from ExtraKeys.ContentTypes, before
 * attaching the inner adapter that reads that list. A tap puts the entry's description under
 * "type" and its key under "text" in a result Intent, sets RESULT_OK and finishes, so the caller
 * can branch on the type.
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

public class SelectQRCodeTypeActivity extends AppCompatActivity {
    /**
     * Read by the adapter and row holders through the enclosing activity; it has to be filled
     * before setAdapter so getItemCount never meets null.
     */
    ArrayList<CodeTypeEntry> items;
    private RecyclerView recyclerView;
    private QRTypeAdapter adapter;

    /**
     * Disables the action bar's title and up button and writes the label into the toolbar's custom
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
        title.setText(getString(R.string.lbl_code));
    }

    private void setupList() {
        items = new ArrayList<>();
        // Six entries, each with a name, an icon drawable and a constant from
        // ExtraKeys.ContentTypes; the order they are added here is the order shown on screen.
        items.add(new CodeTypeEntry("Text", "", R.drawable.iv_note, ExtraKeys.ContentTypes.textType));
        items.add(new CodeTypeEntry("E-Mail", "", R.drawable.iv_email, ExtraKeys.ContentTypes.emailType));
        items.add(new CodeTypeEntry("Web URL", "", R.drawable.iv_web, ExtraKeys.ContentTypes.urlType));
        items.add(new CodeTypeEntry("Phone No", "", R.drawable.iv_phone, ExtraKeys.ContentTypes.phoneType));
        items.add(new CodeTypeEntry("SMS", "", R.drawable.iv_message, ExtraKeys.ContentTypes.smsType));
        items.add(new CodeTypeEntry("Contact", "", R.drawable.iv_contact, ExtraKeys.ContentTypes.contactType));

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new QRTypeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the setup calls, which look up the toolbar and the
        // recycler by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        setupToolbar();
        setupList();
    }
    public class QRTypeAdapter extends RecyclerView.Adapter<QRTypeAdapter.QRTypeViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public QRTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(QRTypeViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        public class QRTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView typeText;
            private ImageView iconView;

            public QRTypeViewHolder(View view) {
                super(view);
                typeText = (TextView) view.findViewById(R.id.tvType);
                iconView = (ImageView) view.findViewById(R.id.ivIcon);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read at tap time with getAdapterPosition, giving the tapped
                // row's index into items; its description goes back as "type" and its key as
                // "text".
                Intent intent = new Intent();
                intent.putExtra("type", items.get(getAdapterPosition()).getDescription());
                intent.putExtra("text", items.get(getAdapterPosition()).getKey());
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        /**
         * Only the key and the icon resource from getId are bound; no description text is set on
         * these rows.
         */
        public void bindItem(QRTypeViewHolder viewHolder, int position) {
            viewHolder.typeText.setText(items.get(position).getKey());
            viewHolder.iconView.setImageResource(items.get(position).getId());
        }

        public QRTypeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_type, null);
            return new QRTypeViewHolder(item);
        }
    }
}
