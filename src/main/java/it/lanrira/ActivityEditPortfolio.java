/*
 * Lets the user edit one portfolio's entries across a list of stocks and hands the list back to
 * the caller. onCreate reads the stock list under "bundleobj" and the portfolio index under
 * "position" from the launching intent. It gives both to an EditPortfolioListAdapter shown in a
 * vertical RecyclerView. OK returns the list and the same index with RESULT_OK, while up, Cancel
 * and back return RESULT_CANCELED with no data. The exit animation depends on whether any stock's
 * portfolio at that index is visible.
 */
package it.lanrira;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;

public class ActivityEditPortfolio extends BaseActivitySkinnable
{
    private ArrayList<Stock> mStocks = new ArrayList<>();
    private int mPortfolioIndex;
    private EditPortfolioListAdapter mAdapter = null;

    /**
     * Sets the result before finishing. With save, the whole stock list and the portfolio index go
     * back under the same keys they arrived in, so the caller reads them the way it wrote them.
     * Otherwise an empty intent marks the edit as cancelled.
     */
    private void closeActivity(boolean save)
    {
        Intent intent = new Intent();

        if(save)
        {
            Bundle b = new Bundle();
            b.putSerializable("bundleobj", mStocks);
            b.putInt("position", mPortfolioIndex);

            intent.putExtras(b);
            setResult(android.app.Activity.RESULT_OK, intent);
        }
        else
            setResult(android.app.Activity.RESULT_CANCELED, intent);

        // Looks for the first stock whose portfolio at mPortfolioIndex exists and is visible; one
        // such stock is enough to pick the animated close. Stocks with no portfolio at that index
        // are skipped, and a null or empty list leaves visible false, giving the plain close.
        boolean visible = false;

        if (mStocks != null && mStocks.size() > 0)
        {
            for (Stock s : mStocks)
            {
                Portfolio p = s.getPortfolio(mPortfolioIndex);
                if(p == null)
                    continue;

                if(p.IsVisible)
                {
                    visible = true;
                    break;
                }
            }
        }

        if(visible == true)
            super.closeActivityWithTransition();
        else
            super.closeActivity();
    }

    @Override
    public void onBackPressed()
    {
        // lascia la tab come era
        closeActivity(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editportfolio);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.setThemeColorFromPreferences();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        @SuppressWarnings("unused")
        Bundle bundle = new Bundle();
        Bundle b = getIntent().getExtras();
        // With no extras, mStocks keeps its empty initial list and mPortfolioIndex stays 0, so the
        // adapter below shows an empty list.
        if(b != null)
        {
            mStocks = (ArrayList<Stock>)b.getSerializable("bundleobj");

            mPortfolioIndex = b.getInt("position");
        }

        RecyclerView recyclerView = findViewById(R.id.list_edit_portfolio);
        mAdapter = new EditPortfolioListAdapter(this, R.layout.portfolioeditrow, mPortfolioIndex, mStocks);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ok_cancel, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Up, Cancel and back all discard changes in the same way; only OK returns data.
        if (id == android.R.id.home)
        {
            closeActivity(false);

            return true;
        }

        else if (id == R.id.menu_cancel)
        {
            closeActivity(false);

            return true;
        }

        else if (id == R.id.menu_ok)
        {
            closeActivity(true);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // Picks menu items by position, not by id: each time the menu is prepared, the first
        // inflated item is hidden and the second is shown.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);

        return true;
    }
}
