/*
 * Receives a list of Stock search results through the launching intent, shows it in a RecyclerView
 * and hands the tapped entry back to the caller. onCreate unpacks the list, builds
 * NewStockListAdapter around it and registers a click listener that packs the chosen Stock into a
 * result intent before closing. The toolbar's up arrow closes the screen without a result.
 */
package it.lanrira;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;

/**
 * Lists the search results passed in "bundleobj" by ActivityEditStocks; the picked Stock goes
 * back in "bundleobj" with RESULT_OK.
 */
public class ActivityNewStock extends BaseActivitySkinnable {

    private NewStockListAdapter mListAdapter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newstock);
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.setThemeColorFromPreferences();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Stays null when the intent carries no extras, and the adapter is then built with null.
        ArrayList<Stock> stocks = null;
        Bundle b = getIntent().getExtras();
        if (b != null)
            stocks = (ArrayList<Stock>) b.getSerializable("bundleobj");

        mListAdapter = new NewStockListAdapter(this, R.layout.stocksearchrow, stocks);
        // the adapter passes the picked row in the third argument
        mListAdapter.SetOnItemClickListener(new NewStockListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, int section) {
                Stock stock = mListAdapter.getItem(section);
                // A tap that resolves to no item is ignored, so the screen stays open and no
                // result is set.
                if (stock == null)
                    return;
                Bundle result = new Bundle();
                result.putSerializable("bundleobj", stock);
                Intent intent = new Intent();
                intent.putExtras(result);
                // setResult runs before closeActivity so the result is already in place when the
                // screen closes.
                setResult(RESULT_OK, intent);
                closeActivity();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.newstock_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(mListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without calling setResult, so the caller gets RESULT_CANCELED and no
        // Stock.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
