/*
 * Fragment that searches people by text and lists them, working like the branch search but without
 * location. Its view starts with an instructions row, and the search listeners on the activity's
 * shared search field are attached only when a "people" tab event arrives through the EventBus, so
 * onCreateView must already have set search_text. A search shows a loading row, calls
 * searchPeople, and on response lists results or a no-results row. Tapping a result opens
 * UserProfileFragment with the user id and an operation id taken from the same JSON element.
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
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.UserProfileFragment;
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

public class SearchPeople extends Fragment {

  SearchPeopleAdapter peopleAdapter;
  ListView usersList;
  Retrofit retrofit;
  SearchController searchController;
  EditText search_text;
  /**
   * Registration lasts from onCreateView to onDestroyView; only in that span can onTabChange
   * attach the search listeners.
   */
  private EventBus bus = EventBus.getDefault();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_search_users, container, false);

    usersList = (ListView) view.findViewById(R.id.users_list);

    bus.register(this);
    initRetrofit();

    // Looked up once here and reused by setTextListener and segueToUserProfile.
    search_text = (EditText) getActivity().findViewById(R.id.search);

    JsonArray people_array = new JsonArray();
    // One element gives a count of 1, so a single instructions row shows; its text is not read.
    people_array.add("Instructions");

    peopleAdapter = new SearchPeopleAdapter(getActivity(), people_array, "instructions");
    peopleAdapter.notifyDataSetChanged();
    usersList.setAdapter(peopleAdapter);

    return view;
  }

  @Override public void onDestroyView() {
    bus.unregister(this);
    super.onDestroyView();
  }

  /**
   * Replaces whatever key and editor listeners the shared field had, so searches go to this
   * fragment until another fragment attaches its own.
   */
  public void setTextListener() {

    search_text.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on key-down keeps one Enter press to a single search.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
              searchUsers();
              return true;
            default:
              break;
          }
        }
        return false;
      }
    });

    search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId,
          KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchUsers();
          handled = true;
        }
        return handled;
      }
    });
  }
    /**
     * Same client setup as the branch search: HeaderInterceptor on every request, Gson parsing,
     * base URL from Utilities.DOP_URL.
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

  private void searchingRow () {
    // The single element only makes the loading row count 1.
    JsonArray people_array = new JsonArray();
    people_array.add("Pineapple");

    peopleAdapter = new SearchPeopleAdapter(getActivity(), people_array, "searching");
    peopleAdapter.notifyDataSetChanged();
    usersList.setAdapter(peopleAdapter);
  }

  private void searchUsers() {

    searchingRow();

    Call<JsonObject> caller =
        searchController.searchPeople(search_text.getText().toString());
    caller.enqueue(new Callback<JsonObject>() {
      @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // A null body is sent to onFailure, which only logs, leaving the loading row in place.
        if (response.body() == null) {
          onFailure(call, new HttpException(response));
          return;
        }

        JsonObject data = response.body();
        Log.d("RESULTADO BUSQUEDA ", "" + String.valueOf(response.body()));

        // Declared final so the click listener below can read it to find the tapped user's JSON
        // object by position.
        final JsonArray people_array = data.getAsJsonArray("data");
        Log.d("RESULTADO ARRAY ", "" + people_array.size());

        if (people_array.size() > 0) {
          peopleAdapter = new SearchPeopleAdapter(getActivity(), people_array, "results");
          peopleAdapter.notifyDataSetChanged();
          usersList.setAdapter(peopleAdapter);

          usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // The user id is read back from the row view, where SearchPeopleAdapter stored it
              // with setId.
              int user_id = view.getId();
              JsonObject current_user_obj = people_array.get(position).getAsJsonObject();

              // Falls back to 5 when operation_id is JSON null, the same default
              // SearchPeopleAdapter.getItem uses.
              int operation_id = 5;
              if (!current_user_obj.get("operation_id").isJsonNull()) {
                operation_id = current_user_obj.get("operation_id").getAsInt();
              }
              segueToUserProfile(user_id, operation_id);
            }
          });

          usersList.setItemsCanFocus(true);
        } else {
          // The array is empty here; one added element gives the no_results adapter a count of 1.
          people_array.add("Instructions");
          peopleAdapter = new SearchPeopleAdapter(getActivity(), people_array, "no_results");
          peopleAdapter.notifyDataSetChanged();
          usersList.setAdapter(peopleAdapter);
        }
      }

      @Override public void onFailure(Call<JsonObject> call, Throwable t) {
        Log.d("DOPUSER", "falloooooooo");
      }
    });
  }

  public void segueToUserProfile(int user_id, int operation_id) {

    // Animations are set before replace so they apply to it; the profile goes into the activity's
    // current page and back stack, so Back returns to this list.
    FragmentTransaction transaction = getFragmentManager().beginTransaction();

    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
            R.anim.enter_from_left, R.anim.exit_to_right);

    NavigationActivity parent = (NavigationActivity) getActivity();

    UserProfileFragment toFragment = UserProfileFragment.newInstance(parent.getCurrentBackstack());
    Bundle parameters = new Bundle();
    parameters.putInt("id", user_id);
    parameters.putInt("operation_id", operation_id);

    search_text.clearFocus();
    toFragment.setArguments(parameters);
    transaction.replace(parent.getCurrentPage(), toFragment);
    transaction.addToBackStack(parent.getCurrentBackstack());
    transaction.commit();
  }

  @Subscribe public void onTabChange(Events event) {

    // Other event types are ignored, so only the people tab takes over the search field for this
    // fragment.
    if (event.type.equals("people")) {
      Log.d("EVENT TYPE", "" + event.type);
      setTextListener();
    }
  }

}
