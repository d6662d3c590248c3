/*
 * Builds the settings screen as a MaterialDrawer slider placed inside this fragment's layout, with
 * a profile header and items that open FriendsFragment and RewardsFragment, a privacy switch and a
 * logout entry. onCreateView registers a Glide image loader for drawer images, builds the header
 * and drawer, adds the drawer view to the layout and then sets up Retrofit. Header and item clicks
 * push new fragments into root_frame_settings on the "settings" back stack, each given the current
 * user's id from Me. The privacy switch sends the new status to the server and keeps
 * Me.PRIVACY_STATUS in step, resetting the switch when the request fails.
 */
package com.zaldeto.dop.Settings;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Login.LoginActivity;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Settings.Friend.FriendsFragment;
import com.zaldeto.dop.Settings.Rewards.RewardsFragment;
import com.zaldeto.dop.User.UserController;
import com.zaldeto.dop.User.UserProfileFragment;
import com.zaldeto.dop.Utilities.CustomCenteredPrimaryDrawerItem;
import com.zaldeto.dop.Utilities.DividerCustomDrawerItem;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.PrimaryCustomDrawerItem;
import com.zaldeto.dop.Utilities.SwitchCustomDrawerItem;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingsFragment extends BaseFragment {
   /**
    * Back-stack name for every transaction started here, also passed to each pushed fragment's
    * newInstance.
    */
   private String backstack_name = "settings";

   /**
    * The drawer built in onCreateView; onActivityCreated and the privacy callback look items up in
    * it, so both need onCreateView to have run.
    */
   private Drawer result = null;
   private AccountHeader headerResult = null;
   LoginManager loginManager;

   Retrofit retrofit;
   UserController userController;
   Toolbar toolbar;

   /**
    * Kept so the failure callback can reset its checked state and push that state back into the
    * drawer.
    */
   private SwitchDrawerItem privacy_switch;
   /**
    * Maps the switch to the server value: checked sends 1, unchecked sends 0.
    */
   private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
         if (isChecked) {
            setUserPrivacyStatus(1);
         } else {
            setUserPrivacyStatus(0);
         }
      }
   };


   public SettingsFragment() {
      // Required empty public constructor
   }

   /**
    * No arguments are set; the screen reads the current user from Me instead.
    */
   public static SettingsFragment newInstance() {
      SettingsFragment fragment = new SettingsFragment();
      return fragment;
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      View view = inflater.inflate(R.layout.fragment_settings, container, false);
      loginManager = LoginManager.getInstance();
      // Casts the host activity, so this fragment must be hosted by NavigationActivity.
      toolbar = ((NavigationActivity)getActivity()).getToolbar();

      // Registers the loader the drawer library uses for Uri images, such as the header's profile
      // icon; Glide loads each one as a center-cropped bitmap with no animation.
      DrawerImageLoader.init(new AbstractDrawerImageLoader() {
         @Override
         public void set(ImageView imageView, Uri uri, Drawable placeholder) {
            Glide.with(getContext()).load(uri.toString()).asBitmap().centerCrop().dontAnimate().into(imageView);
         }

         @Override
         public void cancel(ImageView imageView) {

         }
      });

      // Create the AccountHeader
      IProfile me = new ProfileDrawerItem().withName(Me.USER_NAME).withIcon(Uri.parse(Me.USER_IMAGE_URL)).withEmail("Ir a mi perfil").withIdentifier(1);

      // The header's single profile is built from Me's name and image URL, and both listeners
      // below open a profile for Me.USER_ID.
      headerResult = new AccountHeaderBuilder()
         .withActivity(getActivity())
         .withCompactStyle(true)
         .withSelectionListEnabled(false)
         .withTranslucentStatusBar(false)
         .withHeaderBackground(R.color.white)
         .withTextColor(Color.GRAY)
         .addProfiles(me)
         .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
            @Override
            public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
               // The fragment is added rather than replaced, so this fragment stays underneath and
               // popping the "settings" entry returns here.
               FragmentTransaction transaction = getFragmentManager().beginTransaction();
               transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
               UserProfileFragment mine = UserProfileFragment.newInstance(backstack_name);

               Bundle parameters = new Bundle();
               // Passes Me.USER_ID under "id", so the profile shown is the current user's.
               parameters.putInt("id", Me.USER_ID);
               mine.setArguments(parameters);

               transaction.add(R.id.root_frame_settings, mine);
               transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               transaction.addToBackStack(backstack_name);
               transaction.commit();

               // Returning false leaves the event unconsumed, so the drawer library carries on
               // with its default handling.
               return false;
            }
         })

               //Selection list view click
         .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
            // Makes the same push as the profile listener but without setTransition, so only the
            // custom animations apply.
            @Override
            public boolean onClick(View view, IProfile profile) {
               FragmentTransaction transaction = getFragmentManager().beginTransaction();
               transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
               UserProfileFragment mine = UserProfileFragment.newInstance(backstack_name);

               Bundle parameters = new Bundle();
               parameters.putInt("id", Me.USER_ID);
               mine.setArguments(parameters);

               transaction.add(R.id.root_frame_settings, mine);
               transaction.addToBackStack(backstack_name);
               transaction.commit();

               return false;
            }
         })
         .withSavedInstance(savedInstanceState)
         .build();


      //Create the Drawer
      result = new DrawerBuilder()
         .withActivity(getActivity())
         .withSliderBackgroundColor(Color.rgb(243, 243, 243))
         .withAccountHeader(headerResult)
         .withTranslucentStatusBar(false)
         .withSelectedItem(-1)
         .withDrawerWidthDp(10)
         .addDrawerItems(
            new PrimaryDrawerItem().withName("").withSelectable(false),
            new DividerCustomDrawerItem(),
            new PrimaryCustomDrawerItem().withBackground(Color.WHITE).withName("Amigos").withIcon(R.drawable.ic_friends).withIdentifier(2).withSelectedColor(Color.LTGRAY),
            new DividerCustomDrawerItem(),
            new PrimaryCustomDrawerItem().withBackground(Color.WHITE).withName("Trofeos").withIcon(R.drawable.ic_trophy).withIdentifier(3),
            new DividerCustomDrawerItem(),
            privacy_switch = new SwitchCustomDrawerItem().withBackground(
               Color.WHITE).withIdentifier(4).withSelectable(false).withName("Privacidad").withIcon(R.drawable.ic_privacy).withOnCheckedChangeListener(onCheckedChangeListener),
            new DividerCustomDrawerItem(),
            new PrimaryDrawerItem().withName("").withSelectable(false),
            new DividerCustomDrawerItem(),
            new CustomCenteredPrimaryDrawerItem().withBackground(Color.WHITE).withName("Cerrar Sesi\u00f3n").withIdentifier(5).withTextColor(Color.RED),
            new DividerCustomDrawerItem()
         )
         //Drawer item clicks
         .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            // Identifiers come from the items built above: 2 opens FriendsFragment, 3 opens
            // RewardsFragment, 4 is the privacy switch and 5 logs out; any other identifier falls
            // through the switch untouched.
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
               // Only Nameable items are handled; the long identifier is cast to int, and the
               // identifiers set above run from 2 to 5.
               if (drawerItem instanceof Nameable) {
                  int id = (int) drawerItem.getIdentifier();
                  FragmentTransaction transaction;
                  switch (id) {
                     case 2:
                        transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

                        FriendsFragment toFriendsFragment = FriendsFragment.newInstance(backstack_name);
                        Bundle parameters = new Bundle();
                        parameters.putInt("id", Me.USER_ID);
                        toFriendsFragment.setArguments(parameters);

                        transaction.add(R.id.root_frame_settings, toFriendsFragment);
                        transaction.addToBackStack(backstack_name);
                        transaction.commit();

                        break;
                     case 3:
                        transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

                        RewardsFragment toRewardsFragment = RewardsFragment.newInstance(backstack_name);
                        Bundle parameters_others = new Bundle();
                        parameters_others.putInt("id", Me.USER_ID);
                        toRewardsFragment.setArguments(parameters_others);

                        transaction.add(R.id.root_frame_settings, toRewardsFragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.addToBackStack(backstack_name);
                        transaction.commit();
                        break;
                     // The switch's state is handled by onCheckedChangeListener; a click on this
                     // row itself only logs.
                     case 4:
                        Log.d("DOP","CONFIG");
                        break;
                     case 5:
                        // Ends the Facebook login session through LoginManager and starts
                        // LoginActivity.
                        loginManager.logOut();
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);

                  }
               }
               // Returns false so the drawer's default click handling still runs.
               return false;
            }
         })
         .withSavedInstance(savedInstanceState)
         .buildView();

      ((ViewGroup)view.findViewById(R.id.frame_container)).addView(result.getSlider());
      // Runs after the drawer slider has been added to frame_container; it creates userController,
      // which setUserPrivacyStatus needs before the switch can be used.
      initRetrofit();
      return view;
   }


   /**
    * Sends privacy_status (1 or 0) as a SettingsParams body, and Me.PRIVACY_STATUS is updated only
    * when the reply's "message" is "success".
    */
   public void setUserPrivacyStatus(final int privacy_status){
      SettingsParams params = new SettingsParams(privacy_status);
      Call<JsonObject> data = userController.setPrivacyStatus(params);
      data.enqueue(new Callback<JsonObject>() {
         @Override
         public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // A missing body, as Retrofit gives for an error status, goes to onFailure so the
            // switch is reset.
            if (response.body() == null) {
               onFailure(call, new HttpException(response));
               return;
            }
            if(response.body().get("message").getAsString().equals("success")){
               Me.PRIVACY_STATUS = privacy_status;
            }
         }

         @Override
         public void onFailure(Call<JsonObject> call, Throwable t) {
            // Puts the switch back to the last confirmed state; for example, a failed attempt to
            // turn privacy on (1) while Me holds 0 unchecks it again, and updateItem redraws the
            // row.
            privacy_switch.withChecked(Me.PRIVACY_STATUS == 1);
            result.updateItem(privacy_switch);
         }
      });
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState) {

      // Runs after onCreateView, so result exists; the item with identifier 4 is the privacy
      // switch, checked when Me.PRIVACY_STATUS is 1 and otherwise left as built.
      if(Me.PRIVACY_STATUS==1){
         ((SwitchCustomDrawerItem)result.getDrawerItem(4)).withChecked(true);

      }
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void viewDidLoad() {
      // init is inherited from BaseFragment; the client is rebuilt only while it is false.
      if(!init)
         initRetrofit();
      super.viewDidLoad();

   }

   /**
    * Builds a Retrofit client whose requests pass through HeaderInterceptor and whose JSON is
    * parsed with Gson against Utilities.DOP_URL; the resulting userController is what
    * setUserPrivacyStatus calls.
    */
   public void initRetrofit(){
      OkHttpClient httpClient = new OkHttpClient.Builder()
         .addInterceptor(new HeaderInterceptor())
         .build();

      retrofit = new Retrofit.Builder()
         .addConverterFactory(GsonConverterFactory.create())
         .baseUrl(Utilities.DOP_URL)
         .client(httpClient)
         .build();

      userController = retrofit.create(UserController.class);
   }

}
