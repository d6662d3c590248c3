/*
 * Fragment that searches branches near the user's stored location by text and lists the matches.
 * The search field lives in the hosting activity, so setTextListener attaches Enter and IME-search
 * handlers to it on view creation and again whenever a "branches" tab event arrives on the
 * EventBus. Each search first swaps in a "searching" adapter, then sends latitude, longitude and
 * text through SearchController; the async response swaps in a results or no-results adapter.
 * Tapping a result opens BranchProfileFragment in the NavigationActivity's current page and back
 * stack.
 */
package com.zaldeto.dop.Search;

import com.zaldeto.dop.Utilities.Utilities;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.Events;
import com.zaldeto.dop.Utilities.HeaderInterceptor;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchBranches extends Fragment {

  SearchBranchAdapter branchAdapter;
  ListView branchesList;
  Retrofit retrofit;
  SearchController searchController;
  EditText search_text;
  /**
   * Registered in onCreateView and unregistered in onDestroyView, so onTabChange only receives
   * events while the view exists.
   */
  private EventBus bus = EventBus.getDefault();

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_search_branches, container, false);

    branchesList = (ListView) view.findViewById(R.id.branches_list);

    bus.register(this);
    initRetrofit();

    // A one-element array makes getCount return 1, so exactly one instructions row shows; the
    // element's text is not read in this mode.
    JsonArray branch_array = new JsonArray();
    branch_array.add("Instructions");

    branchAdapter = new SearchBranchAdapter(getActivity(), branch_array, "instructions");
    branchAdapter.notifyDataSetChanged();
    branchesList.setAdapter(branchAdapter);

    setTextListener();

    return view;
  }

  @Override public void onDestroyView() {
    bus.unregister(this);
    super.onDestroyView();
  }

  public void setTextListener() {

    // The field belongs to the activity, not this fragment's layout, so it is looked up on each
    // call; setting a listener replaces any earlier one, which is why a tab change re-attaches
    // these.
    search_text = (EditText) getActivity().findViewById(R.id.search);

    search_text.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one Enter press starts one search rather than one per down
        // and up event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
              searchBranches();
              return true;
            default:
              break;
          }
        }
        return false;
      }
    });

    // Covers soft keyboards that send the search action instead of a key event.
    search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId,
          KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchBranches();
          handled = true;
        }
        return handled;
      }
    });
  }

  /**
   * Every request passes through HeaderInterceptor, goes to the base URL in Utilities.DOP_URL and
   * is parsed by Gson into a JsonObject.
   */
  private void initRetrofit() {

    OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor())
        .build();

    retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
        .baseUrl(Utilities.DOP_URL)
        .client(httpClient)
        .build();

    searchController = retrofit.create(SearchController.class);
  }

  /**
   * Shows a single loading row; the array's one element only sets the count to 1.
   */
  private void searchingRow () {
    JsonArray branch_array = new JsonArray();
    branch_array.add("Pineapple");

    branchAdapter = new SearchBranchAdapter(getActivity(), branch_array, "searching");
    branchAdapter.notifyDataSetChanged();
    branchesList.setAdapter(branchAdapter);
  }

  private void searchBranches() {

    searchingRow();

    Call<JsonObject> caller =
        searchController.searchBranches(Me.LOCATION.latitude + "", Me.LOCATION.longitude + "", search_text.getText().toString());
    caller.enqueue(new Callback<JsonObject>() {
      @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // A missing body, as on a non-2xx status, is routed to onFailure, which only logs, so the
        // list stays on the searching row.
        if (response.body() == null) {
          onFailure(call, new HttpException(response));
          return;
        }

        JsonObject data = response.body();
        Log.d("RESULTADO BUSQUEDA ", "" + String.valueOf(response.body()));

        JsonArray branch_array = data.getAsJsonArray("data");
        Log.d("RESULTADO ARRAY ", "" + branch_array.size());

        if (branch_array.size() > 0) {
          branchAdapter = new SearchBranchAdapter(getActivity(), branch_array, "results");
          branchAdapter.notifyDataSetChanged();
          branchesList.setAdapter(branchAdapter);

          branchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

              // The id comes from the row view, where SearchBranchAdapter set it to the branch id,
              // not from the list position.
              int branch_id = view.getId();
              segueToBranchProfile(branch_id);
            }
          });

          branchesList.setItemsCanFocus(true);
        } else {
          // The response array is empty here; adding one element gives the no_results adapter a
          // count of 1 so one message row appears.
          branch_array.add("Instructions");
          branchAdapter = new SearchBranchAdapter(getActivity(), branch_array, "no_results");
          branchAdapter.notifyDataSetChanged();
          branchesList.setAdapter(branchAdapter);
        }

      }

      @Override public void onFailure(Call<JsonObject> call, Throwable t) {
        Log.d("DOPUSER", "falloooooooo");
      }
    });
  }

  public void segueToBranchProfile(int branch_id) {

    // Animations are set before replace so they apply to it; the new fragment fills the activity's
    // current page container and joins its current back stack, so Back returns here.
    FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

    mTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
        R.anim.enter_from_left, R.anim.exit_to_right);

    NavigationActivity parent = (NavigationActivity) getActivity();

    BranchProfileFragment toFragment = BranchProfileFragment.newInstance(parent.getCurrentBackstack());
    Bundle parameters = new Bundle();
    parameters.putInt("id", branch_id);
    toFragment.setArguments(parameters);

    search_text.clearFocus();
    mTransaction.replace(parent.getCurrentPage(), toFragment);
    mTransaction.addToBackStack(parent.getCurrentBackstack());
    mTransaction.commit();
  }

  @Subscribe public void onTabChange(Events event) {
    // Only the branches tab event re-attaches the listeners, taking the shared search field over
    // for branch searches.
    if (event.type.equals("branches")) {
      setTextListener();
    }
  }
}
