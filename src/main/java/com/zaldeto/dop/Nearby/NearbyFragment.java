/*
 * Shows nearby branches as map markers and lets the user narrow them with category switches in a
 * side drawer. viewDidLoad builds the drawer, adds a SupportMapFragment, requests the map and asks
 * for location permission. onMapReady enables the location layer and info-window handlers and
 * starts a LocationProvider. Each location fix goes to handleNewLocation, which stores it in
 * Me.LOCATION and calls getNearBranches. getNearBranches posts filter_array and that position
 * through Retrofit, and setMarkers redraws the results. Toggling a switch edits filter_array and
 * fetches again, which only works once Me.LOCATION holds a position.
 */
package com.zaldeto.dop.Nearby;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the map's ready callback, the LocationProvider's location callback and the
 * permission-result callback.
 */
public class NearbyFragment extends BaseFragment implements OnMapReadyCallback, LocationProvider.LocationCallback, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * The same name is passed to BranchProfileFragment and used as the back-stack entry when a
	 * branch profile is opened.
	 */
	private String backstack_name = "nearby";
	private FragmentManager manager;
	/**
	 * Replaced by a new instance in both viewDidLoad and setUpMapIfNeeded when the map is not yet
	 * ready.
	 */
	SupportMapFragment mapFragment;
	// Google Maps
	private GoogleMap mMap;
	// Location
	public static final String TAG = NavigationActivity.class.getSimpleName();
	/**
	 * Stays null until onMapReady runs with a location permission, which is why onResume and
	 * onPause check for null.
	 */
	private LocationProvider mLocationProvider;
	/**
	 * Request code 0, sent by setLocationPermissions and matched in onRequestPermissionsResult.
	 */
	public int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
	/**
	 * Identifiers of the currently checked switches, in the order they were checked; starts empty
	 * and is wrapped in FiltersArray for each request.
	 */
	int[] filter_array = {};
	View mFilterView;
	ImageView mFilterIcon;

	private NearbyController nearbyController;

	Retrofit retrofit;

	Toolbar toolbar;
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Field names do not follow the switch identifiers; for example item21 carries identifier 11
	 * and item38 carries 27.
	 */
	SwitchDrawerItem item1,item2,item3,item4,item5,item6,item7,item8,item9,item10,item21,item22,item23,item24,item25,item26,item27,item31,item32,item33,item34,item35,item36,item37,item38,item39;
	Drawer result;
	Toolbar nearby_toolbar;
	View fragmentView;
	Bundle savedInstance;
	/**
	 * Shared by every switch: checking adds the item's identifier to filter_array and unchecking
	 * removes it, and both paths end in a new fetch.
	 */
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				setFilterArray(drawerItem.getIdentifier());
			}else{
				removeFromFilterArray(drawerItem.getIdentifier());
			}

		}
	};

	public static NearbyFragment newInstance(){
		NearbyFragment fragment = new NearbyFragment();

		return fragment;
	}

	public void setFragmentManager(FragmentManager fragmentManager){
		manager = fragmentManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The view and saved state are kept because the drawer and map are built later in
		// viewDidLoad, not here.
		fragmentView = inflater.inflate(R.layout.fragment_nearby, container, false);
		savedInstance = savedInstanceState;
		return fragmentView;
	}

	/**
	 * Elevation is set only on API 21 and later; on older devices the call does nothing.
	 */
	public void clipAndElevate(View view, int elevation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setElevation(elevation);
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}





	/**
	 * With a ready map the branches are fetched again at once. Otherwise a fresh map fragment is
	 * attached and the map requested, and the fetch is left to the location flow that onMapReady
	 * starts.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {

			mapFragment = new SupportMapFragment();
			FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
			mFragmentTransaction.add(R.id.map, mapFragment);
			mFragmentTransaction.commit();

			mapFragment.getMapAsync(this);

			if (mMap != null) {
				getNearBranches();
			}
		}else {
			getNearBranches();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mLocationProvider != null) {
			mLocationProvider.connect();

		}


	}

	@Override
	public void onPause() {
		super.onPause();

		if (mLocationProvider != null) {
			mLocationProvider.disconnect();
		}

	}





	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Log.d("HEEE","HUUU hii hoo hii");
		super.onLowMemory();
		System.gc();
		Log.d("HEEE","HUUU");
	}





	private void setUpMap() {
	}


	/**
	 * Setup runs only if fine or coarse location is granted; without either, no handlers or
	 * LocationProvider are created, and onRequestPermissionsResult calls this again after a grant.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap){

		mMap = googleMap;

		if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED  ||
			ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED	) {

			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(true);

			mMap.setInfoWindowAdapter(new CustomInfoWindows(getActivity()));
			mMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener(){
				@Override
				public void onInfoWindowClose(Marker marker) {
				}
			});

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// The title packs name, company id, logo, distance and branch id, so the last
					// piece is the id; for "Cafe_4_logo.png_1.2_37" the profile gets id 37, even
					// if the name itself contains "_".
					String [] data = marker.getTitle().split("_");
					FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
					mTransaction.setCustomAnimations(
							R.anim.enter_from_right,
							R.anim.exit_to_left,
							R.anim.enter_from_left,
							R.anim.exit_to_right);
					BranchProfileFragment toFragment = BranchProfileFragment.newInstance(backstack_name);
					Bundle parameters = new Bundle();
					parameters.putInt("id",Integer.parseInt(data[data.length - 1]));
					toFragment.setArguments(parameters);
					// The profile is added on top of the map rather than replacing it, and the
					// back-stack entry lets Back return to the map.
					mTransaction.add(R.id.root_frame_nearby, toFragment);
					mTransaction.addToBackStack(NearbyFragment.this.backstack_name);
					mTransaction.commit();
				}
			});

			// The application context is passed so the provider does not hold the activity.
			mLocationProvider = new LocationProvider(getActivity().getApplicationContext(), this);
			mLocationProvider.connect();

		}
	}

	@Override
	public void handleNewLocation(Location location) {
		Log.d(TAG, location.toString());



		double currentLatitude = location.getLatitude();
		double currentLongitude = location.getLongitude();

		LatLng latLng = new LatLng(currentLatitude, currentLongitude);

		Me.LOCATION = latLng;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));

		// getNearBranches only builds and enqueues the call, so this thread ends quickly; Retrofit
		// on Android delivers the callback on the main thread, where setMarkers can touch the map.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNearBranches();
			}
		}).start();
	}



	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
		// Only the first result is checked because a single permission is requested.
		if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) { //PERMISSION FOR LOCATION
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Rerunning onMapReady with the stored map performs the setup that was skipped
				// while permission was missing.
				if (mMap != null) {
					onMapReady(mMap);
				}

			} else {
				Log.d("message", "valió verga no acepto el permiso.");
			}
		}
	}

	public void setLocationPermissions(){
		// Only fine location is requested, even though onMapReady also accepts coarse.
		if(ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
					MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
		}
	}


	/**
	 * Requires Me.LOCATION to be set, which happens in handleNewLocation. Coordinates are sent as
	 * strings built by concatenation, and a new Retrofit instance and controller are created on
	 * every call.
	 */
	public void getNearBranches(){
		retrofit = new Retrofit.Builder()
				.baseUrl(Utilities.DOP_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		nearbyController = retrofit.create(NearbyController.class);

		FiltersArray filters = new FiltersArray(filter_array);
		Call<JsonObject> data = nearbyController.getNearestBranches(filters,""+Me.LOCATION.latitude, ""+Me.LOCATION.longitude, "10");


		data.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// A missing body, such as from an error status, is routed to onFailure as an
				// HttpException; onFailure does nothing, so the markers already on the map stay as
				// they are.
				if (response.body() == null) {
					onFailure(call, new HttpException(response));
					return;
				}
				JsonObject data = response.body();
				// The response is expected to hold the branch list under "data".
				setMarkers(data.getAsJsonArray("data"));

			}
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
			}
		});
	}

	/**
	 * Clearing the map first means branches absent from the new response disappear. Each entry
	 * must carry latitude, longitude, category_id, name, address, distance, company_id, branch_id
	 * and logo.
	 */
	private void setMarkers(JsonArray data){
		mMap.clear();
		for (int i = 0 ; i < data.size();i++) {
			JsonObject branch = data.get(i).getAsJsonObject();
			LatLng ll = new LatLng(branch.get("latitude").getAsDouble(), branch.get("longitude").getAsDouble());
			BitmapDescriptor bitmapMarker;
			int category_id = branch.get("category_id").getAsInt();

			// Categories 1, 2 and 3 get food, services and entertainment icons; any other value
			// falls back to the food icon.
			switch (category_id) {
				case 1:
					bitmapMarker = BitmapDescriptorFactory.fromResource(R.drawable.marker_food);
					break;
				case 2:
					bitmapMarker = BitmapDescriptorFactory.fromResource(R.drawable.marker_services);
					break;
				case 3:
					bitmapMarker = BitmapDescriptorFactory.fromResource(R.drawable.marker_entertainment);
					break;
				default:
					bitmapMarker = BitmapDescriptorFactory.fromResource(R.drawable.marker_food);
			}
			String branch_name = branch.get("name").getAsString();
			String branch_address = branch.get("address").getAsString();
			Double branch_distance = branch.get("distance").getAsDouble();
			// Rounds to one decimal: 2.347 becomes 23.47, Math.round gives 23, and dividing by 10
			// gives 2.3.
			branch_distance = (double) Math.round(branch_distance * 10) / 10;
			String company_id = branch.get("company_id").getAsString();
			String branch_id = branch.get("branch_id").getAsString();
			String logo = branch.get("logo").getAsString();
			// The title packs the branch data separated by "_"; the info window click reads the branch id back from it
			String about = branch_name+"_"+company_id+"_"+logo+"_"+branch_distance+"_"+branch_id;

			// The address goes in the snippet and the packed data in the title, for the info
			// window and its click handler to read.
			markers.add(mMap.addMarker(new MarkerOptions().position(ll).title(about).icon(bitmapMarker).snippet(branch_address)));

		}Log.d("testing","setting markers. huehue");
	}




	/**
	 * setFilterItems must run first because the item fields are read by addDrawerItems. The
	 * argument order is the on-screen order, with section headers between the food, services and
	 * entertainment groups.
	 */
	public void setDrawer(View view, Bundle savedInstanceState){
		setFilterItems();
		result = new DrawerBuilder()
				.withActivity(getActivity())
				.withRootView((ViewGroup) view.findViewById(R.id.rootView))
				.withDisplayBelowStatusBar(true)
				.withActionBarDrawerToggleAnimated(true)
				.withFullscreen(true)
				.withSavedInstance(savedInstanceState)
				.addDrawerItems(
						new SectionDrawerItem().withName("COMIDA"),
						item1.withSelectable(false),
						item2,
						item3,
						item4,
						item5,
						item6,
						item7,
						item8,
						item9,
						item38,
						item10,
						item39,
						new SectionDrawerItem().withName("SERVICIOS"),
						item21,
						item22,
						item23,
						item24,
						item25,
						item26,
						item27,
						new SectionDrawerItem().withName("ENTRETENIMIENTO"),
						item31,
						item32,
						item33,
						item34,
						item35,
						item36
				)
				.build();
		// Turning off fitsSystemWindows on both the layout and the slider stops them from adding
		// system-bar padding inside the fragment's root view.
		result.getDrawerLayout().setFitsSystemWindows(false);
		result.getSlider().setFitsSystemWindows(false);

	}

	@Override public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Each switch's identifier is the value that lands in filter_array; for example, checking
	 * "Saludable" adds 27.
	 */
	private void setFilterItems() {
		item1 = new SwitchDrawerItem().withIdentifier(1).withSelectable(false).withName("Alitas & Boneless").withIcon(R.drawable.filter_food_alitas).withOnCheckedChangeListener(onCheckedChangeListener);
		item2 = new SwitchDrawerItem().withIdentifier(2).withSelectable(false).withName("Bistro").withIcon(R.drawable.filter_food_bistro).withOnCheckedChangeListener(onCheckedChangeListener);
		item3 = new SwitchDrawerItem().withIdentifier(3).withSelectable(false).withName("Cafetería").withIcon(R.drawable.filter_food_cafeteria).withOnCheckedChangeListener(onCheckedChangeListener);
		item4 = new SwitchDrawerItem().withIdentifier(4).withSelectable(false).withName("Comida China").withIcon(R.drawable.filter_food_china).withOnCheckedChangeListener(onCheckedChangeListener);
		item5 = new SwitchDrawerItem().withIdentifier(5).withSelectable(false).withName("Comida Rápida").withIcon(R.drawable.filter_food_comida_rapida).withOnCheckedChangeListener(onCheckedChangeListener);
		item6 = new SwitchDrawerItem().withIdentifier(6).withSelectable(false).withName("Gourmet").withIcon(R.drawable.filter_food_gourmet).withOnCheckedChangeListener(onCheckedChangeListener);
		item7 = new SwitchDrawerItem().withIdentifier(7).withSelectable(false).withName("Italiana").withIcon(R.drawable.filter_food_italiana).withOnCheckedChangeListener(onCheckedChangeListener);
		item8 = new SwitchDrawerItem().withIdentifier(8).withSelectable(false).withName("Marisco").withIcon(R.drawable.filter_food_mariscos).withOnCheckedChangeListener(onCheckedChangeListener);
		item9 = new SwitchDrawerItem().withIdentifier(9).withSelectable(false).withName("Mexicana").withIcon(R.drawable.filter_food_mexicana).withOnCheckedChangeListener(onCheckedChangeListener);
		item38 = new SwitchDrawerItem().withIdentifier(27).withSelectable(false).withName("Saludable").withIcon(R.drawable.filter_food_healthy).withOnCheckedChangeListener(onCheckedChangeListener);
		item10 = new SwitchDrawerItem().withIdentifier(10).withSelectable(false).withName("Sushi").withIcon(R.drawable.filter_food_sushi).withOnCheckedChangeListener(onCheckedChangeListener);
		item39 = new SwitchDrawerItem().withIdentifier(26).withSelectable(false).withName("Vegana").withIcon(R.drawable.filter_food_vegan).withOnCheckedChangeListener(onCheckedChangeListener);

		item21 = new SwitchDrawerItem().withIdentifier(11).withSelectable(false).withName("Automotriz").withIcon(R.drawable.filter_services_automotriz).withOnCheckedChangeListener(onCheckedChangeListener);
		item22 = new SwitchDrawerItem().withIdentifier(12).withSelectable(false).withName("Educación").withIcon(R.drawable.filter_services_educacion).withOnCheckedChangeListener(onCheckedChangeListener);
		item23 = new SwitchDrawerItem().withIdentifier(13).withSelectable(false).withName("Electronica").withIcon(R.drawable.filter_services_electronica).withOnCheckedChangeListener(onCheckedChangeListener);
		item24 = new SwitchDrawerItem().withIdentifier(14).withSelectable(false).withName("Hogar").withIcon(R.drawable.filter_services_hogar).withOnCheckedChangeListener(onCheckedChangeListener);
		item25 = new SwitchDrawerItem().withIdentifier(15).withSelectable(false).withName("Moda").withIcon(R.drawable.filter_services_moda).withOnCheckedChangeListener(onCheckedChangeListener);
		item26 = new SwitchDrawerItem().withIdentifier(16).withSelectable(false).withName("Viajes").withIcon(R.drawable.filter_services_viajes).withOnCheckedChangeListener(onCheckedChangeListener);
		item27 = new SwitchDrawerItem().withIdentifier(17).withSelectable(false).withName("Salud y Belleza").withIcon(R.drawable.filter_services_beauty_health).withOnCheckedChangeListener(onCheckedChangeListener);

		item31 = new SwitchDrawerItem().withIdentifier(18).withSelectable(false).withName("Bar").withIcon(R.drawable.filter_entertainment_bar).withOnCheckedChangeListener(onCheckedChangeListener);
		item32 = new SwitchDrawerItem().withIdentifier(19).withSelectable(false).withName("Cine").withIcon(R.drawable.filter_entertainment_cinema).withOnCheckedChangeListener(onCheckedChangeListener);
		item33 = new SwitchDrawerItem().withIdentifier(20).withSelectable(false).withName("Club Nocturno").withIcon(R.drawable.filter_entertainment_club).withOnCheckedChangeListener(onCheckedChangeListener);
		item34 = new SwitchDrawerItem().withIdentifier(21).withSelectable(false).withName("Deporte").withIcon(R.drawable.filter_entertainment_deportes).withOnCheckedChangeListener(onCheckedChangeListener);
		item35 = new SwitchDrawerItem().withIdentifier(22).withSelectable(false).withName("Parques").withIcon(R.drawable.filter_entertainment_wheel).withOnCheckedChangeListener(onCheckedChangeListener);
		item36 = new SwitchDrawerItem().withIdentifier(23).withSelectable(false).withName("Teatro").withIcon(R.drawable.filter_entertainment_teatro).withOnCheckedChangeListener(onCheckedChangeListener);
		item37 = new SwitchDrawerItem().withIdentifier(25).withSelectable(false).withName("Men's Club").withOnCheckedChangeListener(onCheckedChangeListener);
	}


	/**
	 * Copies into an array one slot longer and appends the id; {3} plus 7 gives {3, 7}. Duplicates
	 * are not checked, and the map is refreshed afterwards.
	 */
	public void setFilterArray(long id){
		int f_id = (int) id;
		int[] temporary_filter_array = new int[filter_array.length+1];

		if(filter_array.length != 0) {
			for (int i = 0; i < filter_array.length; i++) {
				temporary_filter_array[i] = filter_array[i];
			}
		}
		temporary_filter_array[temporary_filter_array.length-1] = f_id;
		filter_array = temporary_filter_array;

		setUpMapIfNeeded();
	}

	/**
	 * Copies every entry not equal to the id into an array one slot shorter; {3, 7} minus 3 gives
	 * {7}. The shorter length relies on the id being present exactly once.
	 */
	public void removeFromFilterArray(long id){
		int f_id = (int)id;
		int[] temporary_filter_array = new int[filter_array.length-1];
		int temporary_i = 0;
		if(filter_array.length != 0) {
			for(int i = 0; i < filter_array.length; i++) {
				if ( filter_array[i] != (f_id)) {
					temporary_filter_array[temporary_i] = filter_array[i];
					temporary_i++;
				}
			}
		}

		filter_array = temporary_filter_array;
		setUpMapIfNeeded();
	}


	/**
	 * The setup runs only while init is false, so the drawer and map fragment are not built twice.
	 */
	@Override
	public void viewDidLoad(){
		if(!init) {
			Log.d("View did load","Mapa");
			setDrawer(fragmentView, savedInstance);
			mapFragment = new SupportMapFragment();
			System.gc();
			FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
			mFragmentTransaction.add(R.id.map, mapFragment);
			mFragmentTransaction.commit();

			mFilterView = fragmentView.findViewById(R.id.filterAction);

			mFilterIcon = (ImageView) fragmentView.findViewById(R.id.fab_icon);

			mFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_filters));

			mFilterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The filter button toggles the drawer open or closed.
					if (result.isDrawerOpen()) {
						result.closeDrawer();
					} else {
						result.openDrawer();
					}
				}
			});
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFilterView.getLayoutParams();

			clipAndElevate(mFilterView, getResources().getInteger(R.integer.fab_elevation));
			// Requesting the map leads to onMapReady; the permission prompt then appears only if
			// fine location is not yet granted.
			mapFragment.getMapAsync(this);
			setLocationPermissions();
		}
		super.viewDidLoad();
	}

}
