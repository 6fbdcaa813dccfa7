/*
 * Edits a list of stocks passed in under "bundleobj". The user reorders rows by dragging, removes
 * rows by swiping or by checking them and tapping delete (each with a Snackbar undo), and adds
 * stocks by searching. A submitted query runs a TaskStockSearch of the type returned by
 * getStockSearchType, which subclasses override. Results reach onQuotesUpdated and are passed to
 * ActivityNewStock, and a stock chosen there returns through onActivityResult and is appended
 * unless its full ticker is already listed. OK returns the edited list and deletes stored files of
 * stocks dropped since launch.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.legacy.QuotesUpdateListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;

import it.lanrira.recyclerViewDraggable.ItemMoveCallback;
import it.lanrira.recyclerViewDraggable.StartDragListener;
import it.lanrira.recyclerViewDraggable.SwipeToDeleteCallback;
import it.lanrira.tasks.TaskStockSearch;
import it.lanrira.utils.InternalMemoryFileUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ActivityEditStocks extends BaseActivitySkinnable implements QuotesUpdateListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, StartDragListener
{
    /**
     * Created in setupListView, so it is null until onCreate has run.
     */
    private EditStockListAdapter mListAdapter;

    /**
     * Cached in onCreateOptionsMenu; these are null until the menu is built, which
     * setMenuVisibility checks.
     */
    private MenuItem mMenuOk;
    private MenuItem mMenuDelete;
    private MenuItem mSearchViewItem;

    // per tenere l'esatta lista degli stock da salvare dopo la chiusura dell'activity
    private ArrayList<Stock> origStocks = new ArrayList<>();

    /**
     * Working list under edit and the list that OK returns. It becomes null if the intent carries
     * a null "bundleobj", which closeActivity, stockAlreadyInList and onCreate check for.
     */
    private ArrayList<Stock> stocks = new ArrayList<>();
    /**
     * Result buffer for the latest search. searchStocks replaces it with a fresh list for the task
     * to fill, and onQuotesUpdated reads it; it is null until the first search.
     */
    private ArrayList<Stock> newStocks = null;

    /**
     * Drag helper kept so requestDrag can start a drag from a row; it is set in setupListView.
     */
    private ItemTouchHelper touchHelper;

    /**
     * On save, each stock present at launch whose full ticker is no longer in stocks counts as
     * removed, and its stored files are deleted before the list is returned. For example, launched
     * with A, B, C and saved with A, C, only B's files are deleted.
     */
    private void closeActivity(boolean save)
    {
        Intent intent = new Intent();

        if(save)
        {
            if(origStocks != null)
            {
                for (Stock orig : origStocks)
                {
                    final String currentFullTicker = orig.getFullTicker();
                    Stock modifiedEntry = Stock.findByFullTicker(stocks, currentFullTicker);

                    if(modifiedEntry == null)
                        onStockRemoved(orig);
                }
            }

            Bundle b = new Bundle();
            b.putSerializable("bundleobj", stocks);

            intent.putExtras(b);
            setResult(android.app.Activity.RESULT_OK, intent);
        }
        else
        {
            setResult(android.app.Activity.RESULT_CANCELED, intent);
        }

        // A null or empty list closes without the transition; any remaining stock uses
        // closeActivityWithTransition.
        if(stocks == null || stocks.size() == 0)
            super.closeActivity();
        else
            super.closeActivityWithTransition();
    }

    private void enableSwipeToDeleteAndUndo(LinearLayout lay, final RecyclerView list)
    {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this, super.getCurrentThemeColor())
        {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i)
            {
                // A position of -1 means the holder is no longer tied to an adapter position, so
                // that swipe is ignored.
                final int position = viewHolder.getAbsoluteAdapterPosition();
                if(position == -1)
                    return;

                // Item and position are captured before removal so the undo action can pass the
                // same stock and index back to restoreItem and scroll there.
                final Stock item = mListAdapter.getItem(position);
                mListAdapter.removeItem(position);

                Snackbar snackbar = Snackbar.make(lay, getString(R.string.string_item_deleted), Snackbar.LENGTH_SHORT);
                snackbar.setAction(getString(R.string.string_undo), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mListAdapter.restoreItem(item, position);
                        list.scrollToPosition(position);
                    }
                });

                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();
            }
        };

        // This second ItemTouchHelper on the same RecyclerView handles swipes, while dragging uses
        // the helper built in setupListView.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(list);
    }

    /**
     * Deletes the stock's historical, intraday and opinion serialization files, each both by bare
     * file name and by its cache full path. A null stock is ignored.
     */
    private void onStockRemoved(Stock s)
    {
        if(s == null)
            return;

        String fullPath;
        String fileName;

        fileName = s.getSerializationFileNameForHistorical();
        InternalMemoryFileUtils.deleteFile(this, fileName);

        fullPath = InternalMemoryFileUtils.getCacheFullPath(this, fileName);
        InternalMemoryFileUtils.deleteFile(this, fullPath);

        fileName = s.getSerializationFileNameForIntraDay();
        InternalMemoryFileUtils.deleteFile(this, fileName);

        fullPath = InternalMemoryFileUtils.getCacheFullPath(this, fileName);
        InternalMemoryFileUtils.deleteFile(this, fullPath);

        fileName = s.getSerializationFileNameForAnalistOpinion();
        InternalMemoryFileUtils.deleteFile(this, fileName);

        fullPath = InternalMemoryFileUtils.getCacheFullPath(this, fileName);
        InternalMemoryFileUtils.deleteFile(this, fullPath);
    }

    @SuppressLint("NewApi")
    private void searchStocks(final String symbol)
    {
        // A finishing activity starts no new search, so no dialog or task is created for it.
        if(this.isFinishing())
            return;

        ProgressDialog pDlg = new ProgressDialog(this);

        // The query is trimmed. The task gets this activity (a QuotesUpdateListener), the progress
        // dialog and a new newStocks list to fill, so earlier results are not mixed in.
        // THREAD_POOL_EXECUTOR runs it in parallel rather than on the serial AsyncTask default.
        TaskStockSearch taskStockSearch = new TaskStockSearch(this, pDlg, symbol.trim(), getStockSearchType());
        newStocks = new ArrayList<>();
        taskStockSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newStocks);
    }

    /**
     * OK and delete are always shown or hidden together.
     */
    private void setMenuVisibility(boolean visibility)
    {
        if(mMenuOk != null)
            mMenuOk.setVisible(visibility);

        if(mMenuDelete != null)
            mMenuDelete.setVisible(visibility);
    }

    /**
     * Default search type for this screen; each subclass overrides it, for example
     * ActivityEditETFs returns ETF.
     */
    public TaskStockSearch.StockSearchType getStockSearchType()
    {
        return TaskStockSearch.StockSearchType.Full;
    }

    /**
     * Binds the adapter to the current stocks list and attaches the drag helper and then the swipe
     * helper before setting the adapter and a vertical layout with dividers.
     */
    private void setupListView()
    {
        mListAdapter = new EditStockListAdapter(this, R.layout.stockeditrow, stocks, this, super.getCurrentThemeColor());

        RecyclerView recyclerView = findViewById(android.R.id.list);
        LinearLayout lay = findViewById(R.id.layoutEditStocks);

        ItemMoveCallback callback = new ItemMoveCallback(mListAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        enableSwipeToDeleteAndUndo(lay, recyclerView);

        recyclerView.setAdapter(mListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Compares full tickers ignoring case, so "abc" matches "ABC". A candidate with a null or
     * empty ticker counts as present and is never added, and a null list or null candidate counts
     * as absent. List entries without a ticker are skipped.
     */
    private boolean stockAlreadyInList(Stock toCheck)
    {
        if(stocks == null || toCheck == null)
            return false;

        String symbolToCheck = toCheck.getFullTicker();
        if(symbolToCheck == null || symbolToCheck.isEmpty())
            return true;

        for (Stock s : stocks)
        {
            String ticker = s.getFullTicker();
            if(ticker != null && !ticker.isEmpty())
            {
                if(ticker.compareToIgnoreCase(symbolToCheck) == 0)
                    return true;
            }
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // You can use the requestCode to select between multiple child activities you may have started. Here there is only one thing to come back from.
        if (resultCode == android.app.Activity.RESULT_OK)
        {
            Bundle b;

            if(intent == null)
                return;

            // Request code 0 is the one onQuotesUpdated uses when it starts ActivityNewStock.
            if (requestCode == 0)
            {
                // Result from newstock activity
                if(intent == null)
                    return;

                b = intent.getExtras();
                Stock newStock = null;

                if(b != null)
                    newStock = (Stock)b.getSerializable("bundleobj");

                if(newStock != null)
                {
                    // A duplicate by full ticker is dropped without notice; otherwise the stock is
                    // appended at the end and the whole list is redrawn.
                    if(!stockAlreadyInList(newStock))
                    {
                        stocks.add(newStock);
                        if(mListAdapter != null)
                            mListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @SuppressLint("MissingSuperCall")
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
        setContentView(R.layout.activity_editstock);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.setThemeColorFromPreferences();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            // A failed cast is swallowed and leaves the empty initial list, while a missing
            // "bundleobj" makes stocks null.
            try
            {
                stocks = (ArrayList<Stock>)b.getSerializable("bundleobj");
            }
            catch (Exception ignored)
            {
            }
        }

        // clona la lista
        if(stocks != null)
        {
            // origStocks gets shallow clones taken before any edit; closeActivity compares them
            // with stocks by full ticker to find removals.
            for (Stock s : stocks)
                origStocks.add(s.cloneShallow());
        }

        setupListView();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit, menu);
        mSearchViewItem = menu.findItem(R.id.menu_search);

        mMenuOk = menu.findItem(R.id.menu_ok);
        mMenuDelete = menu.findItem(R.id.menu_delete);

        // The search field starts expanded inside its action view and reports submit and close to
        // this activity.
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(mSearchViewItem);
        if(searchView != null)
        {
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(getResources().getString(R.string.string_search_hint));

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }

        // While the search view is expanded, OK and delete are hidden; collapsing it shows them
        // again.
        MenuItemCompat.setOnActionExpandListener(mSearchViewItem, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem arg0)
            {
                setMenuVisibility(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem arg0)
            {
                setMenuVisibility(false);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            closeActivity(false);

            return true;
        }

        // OK saves and closes, while delete removes the checked rows and keeps the screen open.
        if (id == R.id.menu_ok)
        {
            closeActivity(true);
            return true;
        }
        else if (id == R.id.menu_delete)
        {
            removeSelectedStocks();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onClose() // onClose to SearchView
    {
        // Returning false leaves closing to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String arg0) // onTextChange to SearchView
    {
        // Typing does nothing; a search runs only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) // onTextSubmit to SearchView
    {
        // A null or empty query is consumed without searching. Otherwise the search view is
        // collapsed first, which fires the collapse listener and shows OK and delete again, and
        // then the search starts.
        if(query == null || query.length() == 0)
            return true;

        MenuItemCompat.collapseActionView(mSearchViewItem);
        searchStocks(query);

        return true;
    }

    @Override
    public void onQuotesUpdateCancelled()
    {
        // nothing special
    }

    @Override
    public void onQuotesUpdated(boolean done)
    {
        // Only an update reported as done is acted on. An empty result shows a toast; otherwise
        // the results go to ActivityNewStock with request code 0, and the chosen stock arrives in
        // onActivityResult.
        if(done == false)
            return;

        if(newStocks.size() == 0)
        {
            Toast.makeText(this, "No results", Toast.LENGTH_LONG).show();
            return;
        }

        Bundle bundle = new Bundle();

        Intent intent = new Intent(this, ActivityNewStock.class);

        bundle.putSerializable("bundleobj", newStocks);

        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Collects checked stocks keyed by the position each held before removal, and the TreeMap
     * keeps those keys ascending. Undo calls restoreItem in that order: with A, B, C, D and B and
     * D checked, the list becomes A, C, and undo passes B with 1, then D with 3.
     */
    public void removeSelectedStocks()
    {
        // delete from portfolio

        final Map<Integer, Stock> toRemove = new TreeMap<>();
        int position = 0;

        for (Stock stock : stocks)
        {
            if(stock.isChecked)
                toRemove.put(position, stock);

            ++position;
        }

        // With nothing checked, the list is unchanged and no Snackbar appears.
        if(toRemove.size() == 0)
            return;

        for (Stock stock : toRemove.values())
            stocks.remove(stock);

        if(mListAdapter != null)
            mListAdapter.notifyDataSetChanged();

        // The Snackbar is anchored on the content view. If that view is missing or building the
        // Snackbar throws, the removal stands and no undo is offered.
        View v = getWindow().getDecorView().findViewById(android.R.id.content);
        if(v == null)
            return;

        try
        {
            Snackbar snackbar = Snackbar.make(v, getString(R.string.string_item_deleted), Snackbar.LENGTH_SHORT);
            snackbar.setAction(getString(R.string.string_undo), new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    for (Map.Entry<Integer, Stock> entry : toRemove.entrySet())
                        mListAdapter.restoreItem(entry.getValue(), entry.getKey());
                }
            });

            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder)
    {
        // touchHelper is set in setupListView during onCreate, so a drag can start only after
        // that.
        touchHelper.startDrag(viewHolder);
    }
}
