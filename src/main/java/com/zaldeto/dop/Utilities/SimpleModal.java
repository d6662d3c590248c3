/*
 * Builds one reusable dialog in three forms, chosen by constructor: a campaign detail modal with
 * like, share, map and a live "available" count fetched through Retrofit; a loyalty-card modal
 * whose button opens a socket.io connection and waits for the other side to confirm a redemption;
 * and a plain message modal that shows either one text or a queue of AlertModel entries stepped
 * through by dismissAlert. The campaign and loyalty constructors call initRetrofit so
 * couponController exists before any request is enqueued. Socket callbacks are pushed onto the
 * main thread through mHandler, and dismiss closes any open socket. Every constructor except the
 * single-text one shows the dialog itself.
 */
package com.zaldeto.dop.Utilities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.jinatonic.confetti.CommonConfetti;
import com.google.gson.JsonObject;
import com.zaldeto.dop.BranchesProfile.LoyaltyView;
import com.zaldeto.dop.Campaign.AllCampaigns;
import com.zaldeto.dop.Campaign.AllLoyalty;
import com.zaldeto.dop.Campaign.Campaign;
import com.zaldeto.dop.Campaign.CouponController;
import com.zaldeto.dop.Campaign.CouponParams;
import com.zaldeto.dop.Campaign.Loyalty;
import com.zaldeto.dop.Dashboard.NearestCoupon;
import com.zaldeto.dop.Dashboard.ToExpireCoupon;
import com.zaldeto.dop.Dashboard.TrendingCoupon;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SimpleModal extends Dialog {
    //GENERAL
    private Campaign campaign;

    //ALERT CREATE ACTIVITY
    private ImageView image;
    private TextView description;
    private TextView title;
    /**
     * Queue of alerts for the list constructor; read by index in dismissAlert, so it must not
     * shrink while the dialog is open.
     */
    private ArrayList<AlertModel> alert_array;
    /**
     * Count of alerts still to show, counting the one on screen; starts at the list size and drops
     * by one per dismissAlert call.
     */
    public int alert_flag;

    //RETROFIT
    Retrofit retrofit;
    /**
     * Fragment that hosts the share dialog in shareCoupon; only the campaign constructors set it,
     * so it stays null for the loyalty and message forms.
     */
    private Fragment parent;
    CouponController couponController;
    ProgressBar progress_availables;
    RelativeLayout progress_container;
    /**
     * Bound to the main looper because socket.io listeners may run off the UI thread, and every
     * view change made from them is posted here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    //SOCKET
    Socket socket;

    //LOYALTY TYPE OF MODAL
    CircleProgressView loyaltyProgress;
    private Loyalty loyalty;
    /**
     * Waiting label that fades in and out while the redemption socket waits for an answer.
     */
    private TextView searching;
    Context mContext;

    /**
     * Campaign modal for a plain fragment host; unlike the other campaign constructors, it leaves
     * the branch name unclickable. setContentView must come first, because dismissButton and every
     * findViewById look up views in that layout.
     */
    public SimpleModal(Context context, Campaign campaign, Fragment parent_fragment){
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.view_modal);
        dismissButton();
        parent = parent_fragment;
        TextView branch_name = (TextView)findViewById(R.id.branch_name);
        branch_name.setText(campaign.name);
        mContext = context;
        // couponController is created here and used right away by campaignContent for the
        // availability request, so this call must stay ahead of it.
        initRetrofit();
        campaignContent(context,campaign);
        // Set after campaignContent, which uses its own parameter; the like and share handlers
        // read this field only later, on click.
        this.campaign = campaign;

    }
    /**
     * AllCampaigns is stored straight into the Fragment field, so it is itself a fragment; tapping
     * the branch name asks it to open that branch's profile and then closes the modal.
     */
    public SimpleModal(Context context, Campaign campaign, AllCampaigns parent){
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.view_modal);
        dismissButton();
        mContext = context;
        this.parent = parent;
        TextView branch_name = (TextView)findViewById(R.id.branch_name);
        branch_name.setText(campaign.name);
        branch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.segueToBranchProfile(campaign.branch_id);
                dismiss();
            }
        });
        initRetrofit();
        campaignContent(context,campaign);
        this.campaign = campaign;

    }
    /**
     * Takes the hosting fragment from getFragmentParent(); branch-name taps go through the given
     * object's segueToBranchProfile with the campaign's branch_id.
     */
    public SimpleModal(Context context, Campaign campaign, NearestCoupon parent){
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.view_modal);
        dismissButton();
        TextView branch_name = (TextView)findViewById(R.id.branch_name);
        branch_name.setText(campaign.name);
        this.parent = parent.getFragmentParent();
        mContext = context;
        branch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.segueToBranchProfile(campaign.branch_id);
                dismiss();
            }
        });
        initRetrofit();
        campaignContent(context,campaign);
        this.campaign = campaign;

    }
    /**
     * Same wiring as the other campaign constructors: fragment from getFragmentParent(),
     * branch-name tap routed to the given object, then the modal closes.
     */
    public SimpleModal(Context context, Campaign campaign, ToExpireCoupon parent){
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.view_modal);
        dismissButton();
        this.parent = parent.getFragmentParent();
        mContext = context;
        TextView branch_name = (TextView)findViewById(R.id.branch_name);
        branch_name.setText(campaign.name);
        branch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.segueToBranchProfile(campaign.branch_id);
                dismiss();
            }
        });
        initRetrofit();
        campaignContent(context,campaign);
        this.campaign = campaign;

    }
    /**
     * Same wiring as the other campaign constructors, with the branch-name tap routed through the
     * given object before the modal closes.
     */
    public SimpleModal(Context context, Campaign campaign, TrendingCoupon parent){
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.view_modal);
        dismissButton();
        this.parent = parent.getFragmentParent();
        mContext = context;
        TextView branch_name = (TextView)findViewById(R.id.branch_name);
        branch_name.setText(campaign.name);
        branch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.segueToBranchProfile(campaign.branch_id);
                dismiss();
            }
        });
        initRetrofit();
        campaignContent(context,campaign);
        this.campaign = campaign;

    }
    /**
     * Loyalty modal: the ring is scaled to goal and animated to visit over 1600 ms. is_adapter
     * decides which caller is refreshed after a successful redemption, adapter_parent's list or
     * parent's progress label, so only that one needs to be non-null.
     */
    public SimpleModal(final Context context, final Loyalty loyalty, final LoyaltyView parent, final AllLoyalty adapter_parent, final Boolean is_adapter){
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.view_loyalty_modal);
        dismissButton();
        loyaltyProgress = (CircleProgressView)findViewById(R.id.level_progress);
        loyaltyProgress.setMaxValue(loyalty.goal);
        loyaltyProgress.setValueAnimated(loyalty.visit, 1600);
        title = (TextView) findViewById(R.id.title);
        description = (TextView)findViewById(R.id.description);
        searching = (TextView)findViewById(R.id.seacrhing_text);
        title.setText(loyalty.name);
        description.setText(loyalty.about);
        mContext = context;

        initRetrofit();
        this.loyalty = loyalty;
        ImageView loyalty_image = (ImageView)findViewById(R.id.image);
        String imageURL = Utilities.DOP_LOYALTY_URL + loyalty.logo;
        // Logo is loaded with the loyalty drawable as placeholder and as error fallback, so a
        // missing logo still shows an image.
        Glide.with(getContext()).load(imageURL).asBitmap().error(R.mipmap.loyalty).placeholder(R.mipmap.loyalty).centerCrop().into(loyalty_image);
        // Shown before the button is wired; the listener attached below is in place before the
        // user can interact.
        show();
        final Button button = (Button)findViewById(R.id.modal_button);
        final RelativeLayout redeem_view = (RelativeLayout) findViewById(R.id.redeem_view);
        //SET THE GIFT
        if(loyalty.goal == loyalty.visit){
            //GIFT
            button.setBackgroundColor(context.getResources().getColor(R.color.gold));
            button.setTextColor(Color.WHITE);
            button.setText("GRATIS");
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and disabling the button blocks a second tap from opening
                // another socket while this one waits.
                button.setText("");
                button.setEnabled(false);
                searching.setVisibility(View.VISIBLE);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_out);
                searching.startAnimation(fadeInAnimation);
                // Spinner placed inside redeem_view; the listeners below hide it when an answer
                // arrives.
                final ProgressBar  redeem_progress = Utilities.createDialogProgressBar(mContext, redeem_view);

                // On the gold reward button the spinner is tinted white. Before Lollipop this is
                // done through a DrawableCompat wrapper, and from Lollipop on with a SRC_IN color
                // filter.
                if(loyalty.goal == loyalty.visit) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                Drawable drawableProgress = DrawableCompat.wrap(redeem_progress.getIndeterminateDrawable());
                                DrawableCompat.setTint(drawableProgress, ContextCompat.getColor(getContext(), android.R.color.white));
                            } else {
                                redeem_progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),  android.R.color.white), PorterDuff.Mode.SRC_IN);
                            }
                        }
                    });
                }
                // Connects on port 443 to the files URL.
                IO.Options opts = new IO.Options();
                opts.port = 443;
                try {
                    socket = IO.socket(Utilities.DOP_FILES_URL,opts);
                    socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            JsonObject user = new JsonObject();
                            user.addProperty("user_id", Me.USER_ID);
                            user.addProperty("user_image",Me.USER_IMAGE_URL);
                            user.addProperty("user_name",Me.USER_NAME);
                            user.addProperty("room",loyalty.loyalty_id + "" + loyalty.owner_id);
                            user.addProperty("join_room",true);
                            user.addProperty("visit",loyalty.visit);
                            user.addProperty("goal",loyalty.goal);
                            user.addProperty("owner_id",loyalty.owner_id);
                            user.addProperty("loyalty_id",loyalty.loyalty_id);
                            user.addProperty("loyalty_name",loyalty.name);
                            socket.emit("waitingForRedeemUser", user);

                        }
                    }).on("newAdmin", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            JsonObject user = new JsonObject();
                            user.addProperty("user_id", Me.USER_ID);
                            user.addProperty("user_image",Me.USER_IMAGE_URL);
                            user.addProperty("user_name",Me.USER_NAME);
                            user.addProperty("room",loyalty.loyalty_id + "" + loyalty.owner_id);
                            user.addProperty("join_room",false);
                            user.addProperty("visit",loyalty.visit);
                            user.addProperty("goal",loyalty.goal);
                            user.addProperty("owner_id",loyalty.owner_id);
                            user.addProperty("loyalty_id",loyalty.loyalty_id);
                            user.addProperty("loyalty_name",loyalty.name);
                            socket.emit("waitingForRedeemUser", user);
                        }
                    }).on("loyaltyRedeem", new Emitter.Listener() {
                        @Override
                        public void call(final Object... args) {
                            // The listener runs off the UI thread, so all view work is posted to
                            // the main thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    redeem_progress.setVisibility(View.INVISIBLE);
                                    searching.setVisibility(View.INVISIBLE);
                                    searching.getAnimation().cancel();
                                    JSONObject data  = null;
                                    try {
                                        data = ((JSONObject)args[0]).getJSONObject("data");
                                        // A data object without "message" counts as success.
                                        if(!data.has("message")){
                                            // Success adds one visit and wraps to 0 once past the
                                            // goal: visit 3 of 10 becomes 4, while visit 10 of 10
                                            // becomes 11 and then resets to 0 after the reward.
                                            loyalty.visit++;
                                            if(loyalty.visit > loyalty.goal){
                                                loyalty.visit = 0;
                                            }
                                            // Refreshes only the caller chosen by is_adapter: the
                                            // whole list, or the "visit/goal" label, for example
                                            // "4/10".
                                            if(is_adapter){
                                                adapter_parent.loyaltyAdapter.notifyDataSetChanged();

                                            }else{
                                                parent.progress.setText(loyalty.visit + "/" + loyalty.goal);
                                            }
                                            int conffeti1 = ContextCompat.getColor(getContext(), R.color.conffetti1);
                                            int conffeti2 = ContextCompat.getColor(getContext(), R.color.conffetti2);
                                            int conffeti3 = ContextCompat.getColor(getContext(), R.color.conffetti3);
                                            int conffeti4 = ContextCompat.getColor(getContext(), R.color.conffetti4);
                                            int conffeti5 = ContextCompat.getColor(getContext(), R.color.conffetti5);
                                            int conffeti6 = ContextCompat.getColor(getContext(), R.color.conffetti6);
                                            final int[] colors = { conffeti1, conffeti2,conffeti3,conffeti4,conffeti5,conffeti6};
                                            // Confetti falls across the window's decor view, in
                                            // the six colors read above.
                                            CommonConfetti.rainingConfetti((ViewGroup) getWindow().getDecorView(), colors).oneShot();
                                            loyaltyProgress.setValueAnimated( loyalty.visit, 1600);
                                            button.setText("LISTO");
                                            button.setEnabled(true);
                                            // The button now only closes the modal. The socket
                                            // stays connected until dismiss disconnects it.
                                            button.setOnClickListener(null);
                                            button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dismiss();
                                                }
                                            });
                                            Log.d("canjeo exitoso", ""+ data);
                                        }else{
                                            // On an error carrying "minutes", a neutral alert is
                                            // shown above the modal; in all error cases the
                                            // spinner and label are already hidden.
                                            if(data.has("minutes")){
                                                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                                                alertDialog.setTitle("Alert");
                                                alertDialog.setMessage("Alert message to be shown");
                                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "LISTO",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                alertDialog.show();
                                            }
                                            Log.d("Error!!", "Error de canjeo");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).on("loyaltyFail", new Emitter.Listener() {

                        @Override
                        public void call(final Object... args) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    redeem_progress.setVisibility(View.INVISIBLE);
                                    searching.setVisibility(View.INVISIBLE);
                                    searching.getAnimation().cancel();
                                    try {
                                        // Waiting time comes in minutes; 60 or more is turned into
                                        // whole hours by integer division, so 150 reads "2 horas"
                                        // and 45 reads "45 minutos".
                                        int minutes = ((JSONObject)args[0]).getInt("minutes");
                                        String time_string = " horas";
                                        if(minutes >= 60){
                                            minutes = minutes / 60;
                                        }else{
                                            time_string = " minutos";
                                        }
                                        // Disconnects before the alert, so no further redemption
                                        // events reach this modal; accepting the alert closes both
                                        // dialogs.
                                        socket.disconnect();
                                        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                                        alertDialog.setTitle("¡Oops!");
                                        alertDialog.setMessage("Hiciste válida esta promoción recientemente, debes esperar "+ minutes + time_string +" para que puedas usarla nuevamente.");
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "ACEPTAR",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        dismiss();
                                                    }
                                                });
                                        alertDialog.show();


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.d("Sockets", "Desconectado");
                        }
                    });
                    // Connects only after every listener is registered, so the connect event and
                    // early replies cannot be missed.
                    socket.connect();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * Single-message modal: a text_type of "error" picks the error title and icon, and any other
     * non-null value picks the thanks title and success icon. Unlike the other constructors it
     * does not call show, so the caller must.
     */
    public SimpleModal(Context context, String text, String text_type) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.view_simple_modal);
        image = (ImageView)findViewById(R.id.image);
        description = (TextView) findViewById(R.id.description);
        title = (TextView)findViewById(R.id.title);
        mContext = context;
        description.setText(text);
        if(text_type.equals("error")){
            title.setText("¡Oops!");
            image.setImageResource(R.drawable.ic_error);
        }else{
            title.setText("¡Gracias!");
            image.setImageResource(R.drawable.ic_success);
        }
        dismissButton();
    }
    /**
     * Queue modal: only the first AlertModel is rendered here, and the share row appears only for
     * "success". An empty list leaves the layout's defaults on screen but still shows the dialog,
     * and alert_flag starts at 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleModal(Context context, ArrayList<AlertModel> alert_array) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.view_simple_modal);
        image = (ImageView)findViewById(R.id.image);
        description = (TextView) findViewById(R.id.description);
        title = (TextView)findViewById(R.id.title);
        mContext = context;
        dismissButton();
        this.alert_array = alert_array;
        this.alert_flag = alert_array.size();
        Log.d("TAMANO ARRAY", "TAMANO " + alert_array.size());
        LinearLayout share_activity_layout = (LinearLayout) findViewById(R.id.share_activity_layout);
        if(alert_array.size() != 0){
            AlertModel element_array = alert_array.get(0);
            title.setText(element_array.title);
            description.setText(element_array.description);
            switch (element_array.image){
                case "success":
                    image.setImageResource(R.drawable.ic_success);
                    share_activity_layout.setVisibility(View.VISIBLE);
                    break;
                case "error":
                    image.setImageResource(R.drawable.ic_error);
                    break;
                case "bronce":
                    image.setImageResource(R.drawable.ic_awards_bronce);
                    break;
                default:
                    // Any other image name is treated as a badge and loaded as
                    // "<DOP_BADGE_URL><name>.png". Both listener methods return false, so Glide
                    // still does its normal error handling and image assignment.
                    Glide.with(getContext()).load(Utilities.DOP_BADGE_URL + element_array.image + ".png").asBitmap().listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            e.printStackTrace();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // A bitmap that did not come from the memory cache arrives
                            // asynchronously, so the view is invalidated to redraw with it.
                            if(!isFromMemoryCache){
                                image.invalidate();
                            }
                            return false;
                        }
                    }).into(image);
                    break;

            }

        }

        // Guarded so a dialog already on screen is not shown twice.
        if (!isShowing()) {
            show();
        }
    }
    /**
     * Each modal builds its own OkHttp client with HeaderInterceptor applied to every request,
     * Gson for JSON bodies and DOP_URL as the base for CouponController paths.
     */
    public void initRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(Utilities.DOP_URL).client(httpClient).build();
        couponController = retrofit.create(CouponController.class);

    }
    /**
     * Index is size minus remaining count: with three alerts, the first call drops the flag to 2
     * and shows index 1, the next drops it to 1 and shows index 2, and the third closes the
     * dialog. The close button calls dismiss directly, so only callers of this method step through
     * the queue.
     */
    public void dismissAlert(){
        if(alert_flag > 1){
            alert_flag --;
            setNextAlert(alert_array.get(alert_array.size() - alert_flag));
        }else{
            Log.d("Dismiss","dismiss simple alert" );
            dismiss();
        }

    }

    /**
     * Updates the screen first and sends the request afterwards. If the heart's current filter
     * differs from a new filter in the liked color, the coupon counts as not liked and is liked
     * now; otherwise the like is removed. On failure the opposite change is applied, which undoes
     * the first one.
     */
    public void likeCoupon(){
        CouponParams couponParams = new CouponParams(campaign.id);
        final PorterDuffColorFilter color = new PorterDuffColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);
        final ImageView heart = (ImageView)findViewById(R.id.heart);
        final Boolean liked;
        if(!heart.getColorFilter().equals(color)) {
            setCouponLike(heart);
            liked = true;
        }else {
            removeCouponLike(heart);
            liked = false;
        }
        Call<JsonObject> data = couponController.likeCoupon(couponParams);
        data.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // An empty body is sent to onFailure so the heart and counter are rolled back the
                // same way as on a network error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                final JsonObject data = response.body();
                Log.d("LIKE MESSAGE", "LIKE ASIGNADO :"+ data);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                //VOLVER A COLOCAR LIKE
                if(liked){
                    removeCouponLike(heart);

                }else{
                    setCouponLike(heart);
                }
            }
        });


    }
    /**
     * Fills the campaign layout, wires the map, like and share controls, starts the availability
     * request and finally shows the dialog. The count reads "*" until the request succeeds, and
     * stays "*" if it fails, since onFailure only logs.
     */
    private void campaignContent(Context context, Campaign campaign){


        TextView description = (TextView) findViewById(R.id.description);
        description.setText(campaign.description);
        DopLightTextView likes_text = (DopLightTextView)findViewById(R.id.likes);
        String total_likes = String.valueOf(campaign.total_likes);
        likes_text.setText(total_likes);
        final TextView available_text = (TextView)findViewById(R.id.available);
        available_text.setText("*");


        //MAP
        String map_url = "https://maps.googleapis.com/maps/api/staticmap?size=600x300&maptype=roadmap\n" +
                "&markers=icon:http://203.0.113.20/markers/"+ campaign.category_id+".png%7Clabel:S%7C" + campaign.location.latitude +","+ campaign.location.longitude +"\n" +
                "&key=YOUR_MAPS_API_KEY";
        // The static map image above places a category-specific marker at the campaign's latitude
        // and longitude; tapping it starts turn-by-turn navigation to the same point in the Google
        // Maps app, which setPackage targets directly.
        final ImageView map_image = (ImageView) findViewById(R.id.map);
        map_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+ campaign.location.latitude +","+ campaign.location.longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                getContext().startActivity(mapIntent);


            }
        });

        Glide.with(context).load(map_url).centerCrop().crossFade().into(map_image);
        //ENDS MAP

        final ImageView heart = (ImageView)findViewById(R.id.heart);
        // Heart color stores the like state: likeCoupon later reads it back through the color
        // filter, so the liked color here must match the one it compares against.
        if (campaign.user_like) {
            heart.setColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);


        } else {

            heart.setColorFilter(Utilities.lightGrayColor, PorterDuff.Mode.SRC_IN);

        }

        LinearLayout like_container = (LinearLayout)findViewById(R.id.like_container);
        like_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeCoupon();
            }
        });

        final RelativeLayout share_container = (RelativeLayout)findViewById(R.id.share_container);
        share_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCoupon();
            }
        });
        Call<JsonObject> consult = couponController.getAvailablesCoupons(campaign.id);
        consult.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The server count is stored on the campaign as well as shown on screen.
                int available = response.body().get("available").getAsInt();
                campaign.available = available;
                available_text.setText(""+ available);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("RESPONSE ES ", ""+ t);
            }
        });

        show();
    }
    @Override
    public void dismiss (){
        if(socket != null){
            socket.disconnect();
        }
        super.dismiss();
    }

    /**
     * Every layout used here must contain R.id.close; the method is called only after
     * setContentView.
     */
    private void dismissButton(){

        ImageButton close_button = (ImageButton)findViewById(R.id.close);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();

            }
        });
    }
    /**
     * Only the image and description change; the title and share row keep what the constructor set
     * for the first alert. Badge images load with mContext rather than the dialog's context.
     */
    private void setNextAlert(final AlertModel alert_model) {
        Log.d("ESTOY ENTRANDO", "AQUI");
        switch (alert_model.image){
            case "success":
                image.setImageResource(R.drawable.ic_success);
                break;
            case "error":
                image.setImageResource(R.drawable.ic_error);
                break;
            case "bronce":
                image.setImageResource(R.drawable.ic_awards_bronce);
                break;
            default:
                Glide.with(mContext).load(Utilities.DOP_BADGE_URL + alert_model.image + ".png").asBitmap().listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        e.printStackTrace();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(!isFromMemoryCache){
                            image.invalidate();
                        }
                        return false;
                    }
                }).into(image);
                break;

        }
        description.setText(alert_model.description);
    }

    /**
     * Bounces the heart, colors it, and adds one to the counter shown on screen. That counter text
     * must hold an integer, such as the total_likes value set in campaignContent, or parseInt
     * throws. The new total is also written to the campaign model.
     */
    public void setCouponLike(ImageView heart){
        Animation bounce = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        Interpolator interpolator = new BounceInterpolator(0.2, 20);
        bounce.setInterpolator(interpolator);
        heart.startAnimation(bounce);
        heart.setColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);
        DopLightTextView likes_text = (DopLightTextView) findViewById(R.id.likes);
        Integer totalLikes = Integer.parseInt(likes_text.getText().toString()) +1;
        likes_text.setText(String.valueOf(totalLikes));
        campaign.setUserLike(true, totalLikes);
    }
    /**
     * Mirror of setCouponLike with no animation: the counter drops by one (5 becomes 4) and the
     * heart goes back to light gray.
     */
    public void removeCouponLike(ImageView heart){
        DopLightTextView likes_text = (DopLightTextView)findViewById(R.id.likes);
        Integer totalLikes = Integer.parseInt(likes_text.getText().toString()) -1;
        likes_text.setText(String.valueOf(totalLikes));
        heart.setColorFilter(Utilities.lightGrayColor, PorterDuff.Mode.SRC_IN);
        campaign.setUserLike(false, totalLikes);
    }

    /**
     * Shares through the Facebook share dialog in native mode, hosted by the parent fragment, with
     * the campaign description as title and an image at DOP_IMAGES_URL + company_id + "/" + logo.
     */
    public void shareCoupon(){
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse("http://www.share.example"))
                .setContentTitle(campaign.description)
                .setImageUrl(Uri.parse(Utilities.DOP_IMAGES_URL + campaign.company_id + "/" + campaign.logo));
        ShareDialog dialog = new ShareDialog(parent);
        dialog.show(builder.build(), ShareDialog.Mode.NATIVE);
    }

}
