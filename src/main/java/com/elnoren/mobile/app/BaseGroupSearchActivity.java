package com.elnoren.mobile.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Search screen: an input box with a right button (cancel), the results fragment from
 * {@link #createSearchProvider()} below it and, in choose mode, a footer with the number of chosen
 * items (from the opener's "selCount" on) and a confirm button. Subclasses set {@link #searchType}
 * and the mode before super.onCreate; the fragment gets the intent's extras plus "searchType" as
 * arguments.
 */
public abstract class BaseGroupSearchActivity extends BaseActivity2 implements SearchCallback {

    protected int searchType;
    protected boolean chooseMode;
    protected String keyword = "";
    protected EditText searchInput;
    protected EditText searchEdit;
    protected Button btnRight;
    protected View footerView;
    protected SearchFragment searchProvider;
    protected Fragment providerFragment;
    private TextView selectCountView;
    private Button confirmButton;

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    public void setSearchOption(boolean chooseMode) { setChooseMode(chooseMode); }

    /**
     * A search that chooses only when its opener hands it a choice ("choiceModel", or the items
     * chosen so far in "selectedItems"); otherwise it is a plain search without the footer.
     */
    public void setSearchEnabled(boolean enabled) {
        // This reads the intent, so call it before super.onCreate for the footer to follow it.
        setChooseMode(enabled && (getIntent().getBooleanExtra("choiceModel", false) || getIntent().hasExtra("selectedItems")));
    }

    public void setSearchFlag(boolean flag) { setSearchEnabled(flag); }

    public void setSearchMode(boolean mode) { setSearchEnabled(mode); }

    public void setSearchBarVisible(boolean visible) { setSearchEnabled(visible); }

    /**
     * The results fragment: subclasses override this or {@link #createSearchFragment()}.
     */
    protected SearchFragment createSearchProvider() {
        // One of the two must be overridden to return a Fragment that implements SearchFragment.
        // setupFragments casts and uses it without a null check.
        return createSearchFragment();
    }

    protected SearchFragment createSearchFragment() {
        return null;
    }

    public String getSearchHint() {
        return getString(R.string.search_bar_hint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The footer views must exist before the results fragment can call onSearchItemSelected.
        setContentView(createContentView());
        // Fragments restored after a recreation are dropped; setupFragments builds them again.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                transaction.remove(fragment);
            }
            // commitNow finishes the removals before setupFragments adds a new fragment to the
            // same container.
            transaction.commitNow();
        }
        setupFragments();
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // This is 8 dp in pixels, e.g. 24 px at density 3.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(this);
        bar.setPadding(padding, padding, padding, padding);
        // Both fields name the same EditText.
        searchEdit = searchInput = new EditText(this);
        searchInput.setSingleLine();
        searchInput.setHint(getSearchHint());
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so " a " and "a" search the same and input of only
                // spaces is an empty keyword.
                keyword = s.toString().trim();
                // The watcher is attached before setupFragments sets searchProvider.
                if (searchProvider != null) {
                    searchProvider.setKeyword(keyword);
                }
                // This runs on every edit, even when the trimmed keyword is unchanged, e.g. after
                // a trailing space.
                switchFragment(keyword);
            }
        });
        bar.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnRight = new Button(this);
        btnRight.setText(android.R.string.cancel);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (searchProvider != null) {
                    // The fragment hears of the cancel before the screen closes.
                    searchProvider.onSearchCancel();
                }
                finish();
            }
        });
        bar.addView(btnRight);
        root.addView(bar);

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        // Height 0 with weight 1 gives the results all the height the bar and footer leave.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout footer = new LinearLayout(this);
        footer.setPadding(padding, padding, padding, padding);
        selectCountView = new TextView(this);
        footer.addView(selectCountView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        confirmButton = new Button(this);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchProvider != null) {
                    searchProvider.onSearchClick();
                }
            }
        });
        footer.addView(confirmButton);
        footerView = footer;
        // Read only here, so later changes to chooseMode do not show or hide the footer.
        footerView.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
        root.addView(footerView);
        // The count starts from the opener's "selCount", or 0 when absent, which leaves confirm
        // disabled.
        onSearchItemSelected(getIntent().getIntExtra("selCount", 0));
        return root;
    }

    /**
     * Creates the results fragment and adds it to the screen.
     */
    protected void setupFragments() {
        searchProvider = createSearchProvider();
        providerFragment = (Fragment) searchProvider;
        // A copy, so putInt leaves the intent's extras untouched. Without extras the fragment
        // still gets a bundle with searchType.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putInt("searchType", searchType);
        providerFragment.setArguments(args);
        // Set before the add is committed, so the fragment has its listener from its first
        // callbacks.
        searchProvider.setSearchListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.container, providerFragment).commit();
        // Called once with the starting keyword so subclasses can set up their first view.
        switchFragment(keyword);
    }

    /**
     * Called with each new keyword, after the results fragment got it.
     */
    protected void switchFragment(String keyword) {
    }

    @Override
    public void onSearchItemSelected(int count) {
        selectCountView.setText(getString(R.string.search_selected_count, count));
        // Confirm needs at least one chosen item; zero or a negative count disables it.
        confirmButton.setEnabled(count > 0);
    }

    @Override
    public void onRefresh() {
        // The caller reloads its list when the search screen returns RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    public void onResultClicked() {
        hideSoftInput();
    }
}
