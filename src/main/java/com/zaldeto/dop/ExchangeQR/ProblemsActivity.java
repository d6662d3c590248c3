/*
 * Lets the user report a problem with redeeming a coupon at a branch, or ask for redemption by
 * location. Both send the branch and coupon ids from the launching intent to a Retrofit service.
 * onCreate binds four switches, builds the service through initRetrofit, and wires two click
 * listeners that each enqueue an asynchronous call. A response with a body shows a modal whose
 * button closes the activity, while a null body is routed to onFailure. The is_view_running flag,
 * set in onCreate and cleared in onDestroy, keeps that modal from showing after the activity is
 * destroyed.
 */
package com.zaldeto.dop.ExchangeQR;

import com.zaldeto.dop.Utilities.Utilities;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.SimpleModal;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProblemsActivity extends Activity {

    SwitchCompat branch_indiference;
    SwitchCompat camera_broken;
    SwitchCompat app_broken;
    SwitchCompat qr_lost;

    public int branch_id;
    public int coupon_id;

    Retrofit retrofit;
    private ReadQRController qrController;

    /**
     * Read inside the network callbacks, which can arrive after onDestroy has cleared it.
     */
    Boolean is_view_running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_problems);
        final ProblemsActivity activity = this;

        is_view_running = true;

        Bundle extras = getIntent().getExtras();

        // Without extras both ids stay 0, and Bundle.getInt also yields 0 for a missing key, so a
        // report can go out with ids of 0.
        if (extras != null) {
            branch_id = extras.getInt("branch_id");
            coupon_id = extras.getInt("coupon_id");
        }

        branch_indiference = (SwitchCompat) findViewById(R.id.branch_indiference);
        camera_broken = (SwitchCompat) findViewById(R.id.camera_broken);
        app_broken = (SwitchCompat) findViewById(R.id.app_broken);
        qr_lost = (SwitchCompat) findViewById(R.id.qr_lost);

        // Must run before either listener can fire, since both dereference qrController.
        initRetrofit();

        /**** Send Indiference *****/
        final LinearLayout send_report = (LinearLayout) findViewById(R.id.send_report);
        send_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled while the request is in flight so repeated taps don't enqueue duplicate
                // reports; both callback paths turn it back on.
                send_report.setEnabled(false);

                // Captures the switch states at tap time, so toggling a switch after tapping
                // doesn't change the request already sent.
                ReportParams reportParams = new ReportParams(branch_id, coupon_id, branch_indiference.isChecked(),
                        camera_broken.isChecked(), app_broken.isChecked(),qr_lost.isChecked());

                Call<JsonObject> data = qrController.sendReport(reportParams);
                data.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Retrofit gives a null body for non-2xx responses, so wrapping the
                        // response in an HttpException sends those cases down the same path as
                        // network errors.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        /** SHOW POPUP*/
                        final SimpleModal success_modal = new SimpleModal(activity,
                                "Has generado un reporte, revisaremos tu caso a la mayor brevedad posible", "success");
                        Button button = (Button) success_modal.findViewById(R.id.modal_button);
                        success_modal.findViewById(R.id.close).setVisibility(View.GONE);
                        button.setText("Continuar");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                success_modal.dismiss();
                                // Closing the activity on confirm means a successful report ends
                                // the screen rather than returning to the form.
                                finish();
                            }
                        });
                        // If the activity was destroyed before the response arrived, the modal is
                        // built but never shown.
                        if(is_view_running) {

                            success_modal.show();
                            send_report.setEnabled(true);

                            Log.d("TODO BIEN", "YEAH");
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        send_report.setEnabled(true);
                    }

                });

            }
        });


        /**** Redeem By Location Send Info *****/
        final LinearLayout redeem_by_location = (LinearLayout) findViewById(R.id.redeem_by_location);
        redeem_by_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The coupon id doubles as the qr_code string, e.g. coupon 42 is sent as "42".
                String folio = Integer.toString(coupon_id);

                // Location and first-use flag are read from Me's static fields at click time, so
                // they reflect whatever was last stored there.
                QRParams qrParams = new QRParams(folio, coupon_id, branch_id, Me.LOCATION, Me.FIRST_USING);

                Call<JsonObject> data = qrController.redeemQRLocation(qrParams);
                data.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Same null-body handling as the report request, funnelling HTTP errors
                        // into onFailure.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        /** SHOW POPUP*/
                        final SimpleModal success_modal = new SimpleModal(activity,
                                "Has generado un reporte, revisaremos tu caso a la mayor brevedad posible", "success");
                        Button button = (Button) success_modal.findViewById(R.id.modal_button);
                        success_modal.findViewById(R.id.close).setVisibility(View.GONE);
                        button.setText("Continuar");

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                success_modal.dismiss();
                                finish();
                            }
                        });

                        if(is_view_running) {
                            success_modal.show();
                            send_report.setEnabled(true);

                            Log.d("TODO BIEN", "YEAH");
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        send_report.setEnabled(true);
                    }
                });
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Every request passes through HeaderInterceptor, and responses are parsed by Gson into
     * JsonObject against Utilities.DOP_URL.
     */
    public void initRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();
        qrController = retrofit.create(ReadQRController.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the superclass call so pending callbacks see the activity as gone.
        is_view_running = false;
    }
}
