/*
 * Shows saved scan history as a one-column list that lets the user open one entry, delete one, or
 * delete all. initView loads every stored row once, through DatabaseHelper, into the shared
 * entries list. The inner Adapter, its ViewHolder and updateEmptyState all read that same list.
 * Each delete opens the database, deletes, closes it again, then edits entries in memory instead
 * of requerying, so the list and the table stay in step. updateEmptyState then switches between
 * the list and a no-data label.
 */
package com.ralvilix.qrbarcodeScanner.pro.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvilix.qrbarcodeScanner.pro.DisplayMessageActivity;
import com.ralvilix.qrbarcodeScanner.pro.R;
import com.ralvilix.qrbarcodeScanner.pro.utility.DatabaseHelper;
import com.ralvilix.qrbarcodeScanner.pro.utility.HistoryEntry;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Adapter adapter;
    private TextView noDataView;
    private DatabaseHelper database;
    /**
     * Rows in the order the cursor returned them; an index here is the same as the adapter
     * position the ViewHolder reports.
     */
    ArrayList<HistoryEntry> entries;
    private Toolbar toolbar = null;
    /**
     * Looked up in the host activity's toolbar rather than in this fragment's layout, so it is
     * shared with whatever else uses that toolbar.
     */
    private ImageButton deleteButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initView(view);
        return view;
    }

    /**
     * An empty list hides both the list and the delete button and shows the no-data label; this
     * method never makes the delete button visible again.
     */
    private void updateEmptyState() {
        if (entries.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must run only after the host activity has inflated its toolbar, because the delete button is
     * found through getActivity() and not through view.
     */
    private void initView(View view) {
        toolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
        deleteButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);


        // Delete-all asks first; the negative button has an empty handler, so "no" only closes the
        // dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(
                                getString(R.string.lbl_delete_all))
                        .setMessage(getString(R.string.msg_delete))
                        .setPositiveButton(getString(R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The database is opened just for this operation and
                                        // closed right after, the same open-use-close pattern used
                                        // for loading and for single deletes.
                                        database.open();
                                        database.deleteAll();
                                        Toast.makeText(getActivity(), R.string.alert_delete,
                                                Toast.LENGTH_SHORT).show();
                                        database.close();
                                        // Clearing the in-memory list makes it match the now-empty
                                        // table without a new query; updateEmptyState then hides
                                        // the list and the button.
                                        entries.clear();
                                        updateEmptyState();
                                    }
                                }).setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

        // Loading happens once per view creation; changes made elsewhere show up only when the
        // view is created again.
        database = new DatabaseHelper(getActivity());
        database.open();
        entries = new ArrayList<>();
        Cursor c = database.queryAll();
        if (c != null) {
            c.moveToFirst();
        }
        // Each row becomes one HistoryEntry whose id, type, date and result are read as strings by
        // column name, so a renamed column breaks this loop.
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    HistoryEntry entry = new HistoryEntry();
                    entry.setId(c.getString(c.getColumnIndex("id")));
                    entry.setType(c.getString(c.getColumnIndex("type")));
                    entry.setDate(c.getString(c.getColumnIndex("date")));
                    entry.setResult(c.getString(c.getColumnIndex("result")));
                    entries.add(entry);
                } while (c.moveToNext());
            }
        }
        // Cursor and database are closed once every row is copied; from here on only entries is
        // used.
        c.close();
        database.close();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        noDataView = (TextView) view.findViewById(R.id.tvNoData);
        // A GridLayoutManager with a span count of 1 puts one item on each row, like a vertical
        // list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Holds no data of its own: every call reads entries directly, so any change to entries must
     * be followed by a notify call before the screen redraws.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.typeView.setText(entries.get(position).getType());
            holder.dateView.setText(entries.get(position).getDate());
            // Trimmed so that leading or trailing whitespace in the stored result does not show in
            // the row.
            holder.resultView.setText(entries.get(position).getResult().trim());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, null);
            return new ViewHolder(layoutView);
        }

        /**
         * A tap opens the entry's details; a long press asks before deleting that entry.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnLongClickListener {
            private TextView typeView, dateView, resultView;

            public ViewHolder(View view) {
                super(view);
                typeView = (TextView) view.findViewById(R.id.tvType);
                dateView = (TextView) view.findViewById(R.id.tvDate);
                resultView = (TextView) view.findViewById(R.id.tvResult);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Only the entry's id is passed, under "barcodeId", along with "Display" set to
                // true.
                startActivity(new Intent(getActivity(), DisplayMessageActivity.class).putExtra("Display", true).putExtra("barcodeId", entries.get(getAdapterPosition()).getId()));
            }

            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(
                                getString(R.string.entry_delete))
                        .setMessage(getString(R.string.msg_entry_delete))
                        .setPositiveButton(getString(R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        database.open();
                                        // The database row is found by the entry's id, which is
                                        // read at the holder's current adapter position before
                                        // that position is removed from entries.
                                        database.deleteEntry(entries.get(getAdapterPosition()).getId());
                                        Toast.makeText(getActivity(), getString(R.string.alert_delete), Toast.LENGTH_SHORT).show();
                                        database.close();
                                        // remove(int) removes by index, so this drops the same
                                        // entry whose id was just deleted.
                                        entries.remove(getAdapterPosition());
                                        updateEmptyState();
                                        // A full refresh rebinds every row, because each entry
                                        // after the removed one moves up one position.
                                        adapter.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                // Returning true consumes the long press, so a tap is not also delivered for the
                // same touch.
                return true;
            }
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    @Override
    public void onClick(View view) {
    }
}
