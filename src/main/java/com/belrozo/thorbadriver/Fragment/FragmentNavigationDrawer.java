/*
 * A navigation drawer fragment with a header (avatar, name, email) and a list of menu entries. The
 * host activity must implement NavigationDrawerCallbacks, which onAttach enforces, and it must
 * call setUp with the drawer layout and the container id before opening, closing or isDrawerOpen
 * can take effect. A tap on a list item leads to selectItem, which checks the item, closes the
 * drawer and reports the position to the host. The selected position is saved to the instance
 * bundle and read back in onCreate.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.thorbadriver.Adapter.NavAdapter;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.NavModel;
import com.belrozo.thorbadriver.R;

import java.util.ArrayList;

public class FragmentNavigationDrawer extends Fragment {


    /**
     * Bundle key used by onSaveInstanceState and onCreate to carry the selected position across
     * recreation.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition = 0;

    private ImageView userImg;
    private TextView usernameTxt, emailTxt;
    MemberModel user;

    ArrayList<NavModel> navModel = new ArrayList<>();


    public FragmentNavigationDrawer() {
    }

    /**
     * The adapter is static so that notifiyAdapter can refresh the list without an instance; it
     * holds the adapter of the instance whose onCreateView ran last.
     */
    static NavAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        userImg = (ImageView) rootView.findViewById(R.id.userImg);
        usernameTxt = (TextView) rootView.findViewById(R.id.usernameTxt);
        emailTxt = (TextView) rootView.findViewById(R.id.emailTxt);
        mDrawerListView = (ListView) rootView.findViewById(R.id.listItem);

        adapter = new NavAdapter(getActivity(), generateProviderData());

        mDrawerListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The entry at position 5 is null, so tapping that row selects nothing.
                        if (navModel.get(position) != null) selectItem(position);
                    }
                });
        mDrawerListView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadMemberInfo();
    }

    public static void notifiyAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Runs on each resume, so the header shows the latest cached user; it needs the views from
     * onCreateView, and it does nothing if no user is cached. Glide shows error_logo while the
     * avatar path, appended to a fixed base address, loads.
     */
    public void LoadMemberInfo() {
        user = UtilityApp.getUserData();
        if (user != null) {
            usernameTxt.setText(user.getName());
            emailTxt.setText(user.email);
            Glide.with(getActivity()).asBitmap().load("https://driver-app.example/" + user.avatar).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(userImg);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * The container view found here is what closeDrawer and isDrawerOpen act on, so fragmentId
     * must be the id of the view that holds this fragment.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * The list item is checked and the drawer closed before the host hears of the selection, so
     * the host sees the drawer already closing.
     */
    private void selectItem(int position) {


        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);

        }
    }

    /**
     * Opens by gravity rather than by the container view, so it works even when setUp was given an
     * id that finds no view.
     */
    public void OpenDrawer() {
        if (mDrawerLayout != null) mDrawerLayout.openDrawer(Gravity.START);
    }

    public void CloseDrawer() {
        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
    }


    /**
     * A host that does not implement the interface fails at attach time with a clearer message,
     * not later on the first tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means taps after detach reach no host.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }


    /**
     * Appends on every call, so a second call duplicates the entries. Order fixes positions 0–8,
     * with null at 5.
     */
    private ArrayList<NavModel> generateProviderData() {
        navModel.add(new NavModel(R.string.fal_home, getString(R.string.main), "0", 0));
        navModel.add(new NavModel(R.string.fal_clipboard, getString(R.string.orders), "0", 0));
        navModel.add(new NavModel(R.string.fal_user_circle, getString(R.string.profile), "0", 0));
        navModel.add(new NavModel(R.string.fal_credit_card, getString(R.string.charge_balance), "0", 0));
        navModel.add(new NavModel(R.string.fal_bell, getString(R.string.notifications), "0", 1));
        navModel.add(null);
        navModel.add(new NavModel(R.string.fal_cog, getString(R.string.settings), "0", 0));
        navModel.add(new NavModel(R.string.fal_info_circle, getString(R.string.get_help), "0", 0));
        navModel.add(new NavModel(R.string.fal_envelope, getString(R.string.invite_friend), "0", 0));
        return navModel;
    }

    /**
     * A negative position falls back to the first entry; for example, -1 returns the title of the
     * main entry.
     */
    public String getModelTitle(int position) {
        if (position >= 0) return navModel.get(position).getTitle();
        return navModel.get(0).getTitle();
    }

    private void signOut() {
    }

    /**
     * Implemented by the host activity to receive the list position of the tapped entry.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

}
