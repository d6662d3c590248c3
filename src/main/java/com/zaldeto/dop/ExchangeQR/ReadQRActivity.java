/*
 * Scans a QR code through a Mobile Vision barcode detector, checks it against the branch folio
 * from the launching intent, then posts it to a redeem endpoint with Retrofit and shows the
 * outcome in a SimpleModal. Alongside, a Socket.IO connection joins a room built from the coupon
 * and branch ids and reacts to redeem and failure events pushed by the server. The qr_detected
 * flag lets only one code through at a time; an error dialog's accept button clears it to resume
 * scanning. readQR clears the shared alert_array, and the REST callbacks fill it before a modal
 * renders it. The torch reaches CameraSource's private Camera by reflection, with isFlashLightOn
 * carried across surface recreation.
 */
package com.zaldeto.dop.ExchangeQR;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.jinatonic.confetti.CommonConfetti;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.JsonObject;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.AlertModel;
import com.zaldeto.dop.Utilities.BounceInterpolator;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.SimpleModal;
import com.zaldeto.dop.Utilities.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.lang.reflect.Field;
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

/**
 * Reads coupon and branch ids from intent extras once in onCreate; every socket payload and redeem
 * request below is built from them.
 */
public class ReadQRActivity extends Activity {

    //CAMERA SOURCE
    public CameraSource cameraSource;
    //SURFACE USED FOR ACTIVATE THE CAMERA
    public SurfaceView cameraView;
    //IMAGEVIEW THAT CONTAIN A QR DRAWABLE AS EXAMPLE
    public ImageView qr_example;
    //PERMISSION CONSTANT
    public int MY_PERMISSIONS_REQUEST_CAMERA = 0;

    /**
     * Last scanned text, set by readQR and read by sendQR when it builds QRParams.
     */
    private String qr;
    /**
     * Both stay 0 when the intent has no extras or lacks a key. The socket room joins them as
     * text, so coupon 7 and branch 12 give room "712", not 19.
     */
    private int branch_id, coupon_id;
    /**
     * Scanned text must equal this folio unless is_global is set.
     */
    private String branch_folio;
    /**
     * When true, readQR sends any scanned text without comparing it to branch_folio.
     */
    private boolean is_global;

    /**
     * Set before readQR runs so frames that arrive while a request or dialog is open are ignored.
     * Only the accept buttons of error dialogs set it back to false.
     */
    private boolean qr_detected;
    /**
     * Messages that SimpleModal shows as a sequence of alerts. Each scan clears it, and each
     * outcome path appends to it before a modal is built.
     */
    private ArrayList<AlertModel> alert_array = new ArrayList<>();
    //REST
    private ReadQRController qrController;
    /**
     * Built in initRetrofit; qrController is created from it and used by sendQR.
     */
    Retrofit retrofit;

    //INTERFACE
    ProgressBar qr_progress;
    /**
     * Host layout that Utilities.createProgressBar attaches the spinner to.
     */
    RelativeLayout main_content;
    /**
     * Tapping it toggles the torch; its background swaps between the latern and latern_inverted
     * drawables to show the state.
     */
    Button turn_torch_on;

    //SOCKETS
    Socket socket;

    //CAMERA
    Camera camera;
    Camera.Parameters parameter;
    /**
     * Result of the FEATURE_CAMERA_FLASH check made in onCreate.
     */
    Boolean deviceHasFlash;

    //Posts socket events to the UI thread
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Torch state as flipped by addParamsToCamera; it outlives a stopped camera so surfaceCreated
     * can bring the state back in line.
     */
    Boolean isFlashLightOn = false;

    /**
     * Views are looked up first because startCamera attaches to cameraView's holder, and
     * initRetrofit runs before startCamera so qrController exists by the time a detection reaches
     * sendQR.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_read_qr);
        deviceHasFlash = getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        //initialize all the components inside the xml
        cameraView = findViewById(R.id.camera_view);
        qr_example = findViewById(R.id.qr_example);
        main_content = findViewById(R.id.main_content);
        turn_torch_on = findViewById(R.id.turn_torch_on);
        // Does nothing visible before the camera is running, because addParamsToCamera only acts
        // on a non-null camera.
        turn_torch_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addParamsToCamera();
            }
        });

        // With no extras, branch_folio stays null and is_global false, so any scan fails the check
        // in readQR and shows the invalid-QR dialog.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            branch_id = extras.getInt("branch_id");
            coupon_id = extras.getInt("coupon_id");
            branch_folio = extras.getString("branch_folio");
            is_global = extras.getBoolean("is_global");
        }

        // Hidden until sendQR shows it while the redeem request is in flight.
        qr_progress = Utilities.createProgressBar(this,main_content);
        qr_progress.setVisibility(View.GONE);

        final Activity activity = this;

        LinearLayout redeem_problems = findViewById(R.id.redeem_problems);

        // Passes the same coupon and branch ids to the problem report screen.
        redeem_problems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProblemsActivity.class);
                intent.putExtra("branch_id", branch_id);
                intent.putExtra("coupon_id", coupon_id);
                startActivity(intent);
            }
        });

        // Sockets start last because the room and payload need the ids read from the extras above.
        initRetrofit();
        startCamera();
        initSockets();
    }

    /**
     * Connects on port 443 to Utilities.DOP_FILES_URL. Connect and newAdmin both emit the same
     * waitingForRedeemUser payload. loyaltyRedeem and loyaltyFail update the UI, and disconnect is
     * only logged.
     */
    private void initSockets() {
        IO.Options opts = new IO.Options();
        opts.port = 443;

        try {
            socket = IO.socket(Utilities.DOP_FILES_URL, opts);
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... array) {
                    //Filling the parameters for the emitter
                    JsonObject user = new JsonObject();
                    user.addProperty("user_id", Me.USER_ID);
                    user.addProperty("user_image", Me.USER_IMAGE_URL);
                    user.addProperty("user_name", Me.USER_NAME);
                    // The empty string forces text concatenation; coupon 3 and branch 45 give room
                    // "345".
                    user.addProperty("room", coupon_id + "" + branch_id);
                    user.addProperty("join_room", true);
                    user.addProperty("visit", 5);
                    user.addProperty("goal", 5);
                    user.addProperty("owner_id", branch_id);
                    user.addProperty("loyalty_id", coupon_id);
                    user.addProperty("loyalty_name", "hola");
                    socket.emit("waitingForRedeemUser", user);
                }
            }).on("newAdmin", new Emitter.Listener() {
                // Re-sends the same waitingForRedeemUser payload each time the server pushes
                // newAdmin.
                @Override
                public void call(Object... objects) {
                    JsonObject user = new JsonObject();
                    user.addProperty("user_id", Me.USER_ID);
                    user.addProperty("user_image", Me.USER_IMAGE_URL);
                    user.addProperty("user_name", Me.USER_NAME);
                    user.addProperty("room", coupon_id + "" + branch_id);
                    user.addProperty("join_room", true);
                    user.addProperty("visit", 5);
                    user.addProperty("goal", 5);
                    user.addProperty("owner_id", branch_id);
                    user.addProperty("loyalty_id", coupon_id);
                    user.addProperty("loyalty_name", "hola");
                    socket.emit("waitingForRedeemUser", user);
                }
            }).on("loyaltyRedeem", new Emitter.Listener() {
                // Socket.IO listeners run off the main thread, so the work is posted through
                // mHandler to the main looper before it touches views or dialogs.
                @Override
                public void call(final Object... array) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The first event argument must be a JSONObject carrying a nested
                                // "data" object; only JSONException is caught here.
                                JSONObject msg = (JSONObject) array[0];
                                JSONObject data = msg.getJSONObject("data");
                                // A "data" object without "message" counts as a successful redeem.
                                if (!data.has("message")) {
                                    int conffeti1 = ContextCompat.getColor(getBaseContext(), R.color.conffetti1);
                                    int conffeti2 = ContextCompat.getColor(getBaseContext(), R.color.conffetti2);
                                    int conffeti3 = ContextCompat.getColor(getBaseContext(), R.color.conffetti3);
                                    int conffeti4 = ContextCompat.getColor(getBaseContext(), R.color.conffetti4);
                                    int conffeti5 = ContextCompat.getColor(getBaseContext(), R.color.conffetti5);
                                    int conffeti6 = ContextCompat.getColor(getBaseContext(), R.color.conffetti6);
                                    // Confetti is drawn over the window's decor view so it covers
                                    // the whole screen, and it plays once.
                                    CommonConfetti.rainingConfetti((ViewGroup) getWindow().getDecorView(), new int[]{conffeti1, conffeti2, conffeti3, conffeti4, conffeti5, conffeti6}).oneShot();
                                    Log.d("canjeo exitoso", "" + data);

                                } else {
                                    // A failure that carries "minutes" also opens a dialog; any
                                    // other failure is only logged.
                                    if (data.has("minutes")) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(ReadQRActivity.this).create();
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
                // Unlike loyaltyRedeem, "minutes" is read straight from the first argument, not
                // from a nested "data" object.
                @Override
                public void call(final Object... objects) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                JSONObject data = (JSONObject) objects[0];
                                int minutes = data.getInt("minutes");
                                String time_string = " horas";

                                // 150 minutes becomes 150 / 60 = 2 by integer division, shown as
                                // "2 horas"; 45 stays "45 minutos".
                                if (minutes >= 60){
                                    minutes = minutes / 60;
                                } else {
                                    time_string = " minutos";
                                }

                                // Disconnecting here means no more socket events reach this screen
                                // after a failure.
                                socket.disconnect();
                                AlertDialog alertDialog = new AlertDialog.Builder(ReadQRActivity.this).create();
                                alertDialog.setTitle("¡Oops!");
                                alertDialog.setMessage("Hiciste válida esta promoción recientemente, debes esperar " + minutes + time_string  + " para que puedas usarla nuevamente.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "ACEPTAR",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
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
                    Log.d("Sockets","Desconectado");
                }
            });
            // Listeners are registered before connecting so the connect event is handled.
            socket.connect();
        } catch (URISyntaxException u) {
            u.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraSource == null) {
            startCamera();
        }
        Animation animScale = new ScaleAnimation(1f,1.2f,1f,1.2f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setInterpolator(new BounceInterpolator(0.2, 10));
        animScale.setRepeatMode(Animation.REVERSE);
        animScale.setRepeatCount(Animation.INFINITE);
        animScale.setDuration(1000);
        qr_example.startAnimation(animScale);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestPermission();
    }

    //CAMERA FUNCTIONS

    public void startCamera() {

        // Builds a detector limited to QR codes and a camera source with autofocus. The camera
        // starts only when the preview surface is created and stops when it is destroyed, while
        // cameraSource itself is kept.
        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1920, 720)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Without permission the surface comes up blank, and the camera stays off until
                // the surface is created again.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        cameraSource.start(cameraView.getHolder());
                        // A new camera starts with the torch off: a torch left on is toggled back to match
                        if (isFlashLightOn) {
                            addParamsToCamera();
                        }

                        // Detections arrive on the camera source's processing thread, not the UI
                        // thread, which is why readQR and sendQR post their view changes.
                        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

                            @Override
                            public void release() {
                            }

                            @Override
                            public void receiveDetections(Detector.Detections<Barcode> detections) {

                                // The flag is set before anything else so the next frames skip
                                // even while vibration and the request are still running.
                                if(!qr_detected) {
                                    final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                                    // With several codes in one frame, only valueAt(0), the entry
                                    // at the lowest key, is read.
                                    if (barcodes.size() != 0) {
                                        qr_detected = true;

                                        Vibrator vibrator = (Vibrator) getBaseContext()
                                                .getSystemService(Context.VIBRATOR_SERVICE);
                                        // Vibrate for 500 milliseconds
                                        vibrator.vibrate(500);

                                        Log.d("VALOR DE QR",""+barcodes.valueAt(0).displayValue);

                                        readQR(barcodes.valueAt(0).displayValue);
                                    }
                                }
                            }

                        });
                    } catch (IOException ie) {
                        Log.e("CAMERA SOURCE", "CAMERA SOURCE" + ie.getMessage());
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the camera but keeps cameraSource, so the next surfaceCreated can start it
                // again.
                cameraSource.stop();
            }
        });
    }

    // Toggles the torch by reaching the private Camera inside CameraSource through reflection
    private void addParamsToCamera() {
        Field[] declaredFields = CameraSource.class.getDeclaredFields();

        for (Field field : declaredFields) {

            if (field.getType() == Camera.class) {
                // Needed because the Camera field is private to CameraSource.
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    // Null until cameraSource.start has opened the camera, in which case the flag
                    // and button stay unchanged.
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();

                        Log.d("ENTRO AQUI","JUAS");

                        if (isFlashLightOn){
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            isFlashLightOn = false;

                            turn_torch_on.setBackground(getResources().getDrawable(R.drawable.latern));

                            Log.d("ENTRO AQUI","LO PONGO EN FALSE");
                        }else { params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); isFlashLightOn = true;   turn_torch_on.setBackground(getResources().getDrawable(R.drawable.latern_inverted)); Log.d("ENTRO AQUI","LO PONGO EN TRUE");}


                        // The flash mode only takes effect once the changed parameters are written
                        // back to the camera.
                        camera.setParameters(params);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Works on the camera and parameter fields, not the reflected camera; it also stops the
     * preview.
     */
    private void turnOffTheFlash() {
        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameter);
        camera.stopPreview();
        isFlashLightOn = false;
    }

    /**
     * Counterpart of turnOffTheFlash: with a non-null camera it sets torch mode, restarts the
     * preview and sets the flag.
     */
    private void turnOnTheFlash() {
        if (camera != null) {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameter);
            camera.startPreview();
            isFlashLightOn = true;
        }
    }


    //REST FUNCTIONS

    public void initRetrofit() {
        //Initializing the RETROFIT with his base URL and converter factory
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        // Every request passes through HeaderInterceptor, and Gson converts QRParams bodies out
        // and JsonObject responses back.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();

        //Creating the endpoint conections
        qrController = retrofit.create(ReadQRController.class);
    }

    //PERMISIONS FUNCTIONS

    public void requestPermission() {

        //Checking for the camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            } else {
                // The answer comes back through onRequestPermissionsResult with request code 0.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts the preview when the permission is held, otherwise asks for it.
     */
    public void showCamera() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            showCameraPreview();
        }
    }

    private void requestCameraPermission() {
        // Both branches make the same request with the same code, so whether a rationale is due
        // changes nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    private void showCameraPreview() {
        // Builds a new detector and camera source and registers another surface callback.
        startCamera();
        Log.d("MESSAGE", "La camara se mostrara");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }
    }

    //QR FUNCTIONS

    public void readQR(String qr_code) {
        // Messages from a previous scan must not leak into this scan's dialog.
        alert_array.clear();
        qr = qr_code;
        // With folio "A12", scanning "A12" is sent and "B07" opens the invalid-QR dialog. With
        // is_global true, any text is sent.
        if (!qr.equals(branch_folio) && !is_global) {

            // readQR runs on the detector thread, so the dialog is built on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert_array.add(new AlertModel("¡Oops!", "error", "Ha ocurrido un error, al parecer el QR no es válido :("));
                    showError();
                }
            });
        } else {
            // Still on the detector thread; sendQR posts its own view changes and the request runs
            // asynchronously.
            sendQR();

        }
    }

    public void showError() {
        // Keeps scanning paused while the dialog is open.
        qr_detected = true;
        final SimpleModal modal = new SimpleModal(this, alert_array);
        Button accept = modal.findViewById(R.id.modal_button);
        ImageButton close = modal.findViewById(R.id.close);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                qr_progress.setVisibility(View.GONE);
                qr_example.setVisibility(View.VISIBLE);
            }
        });

        // Accept closes the dialog and re-enables scanning, while close leaves the screen
        // entirely.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modal.dismissAlert();
                qr_detected = false;
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modal.dismissAlert();
                finish();
            }
        });

        modal.show();
    }

    public void sendQR() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                qr_example.setVisibility(View.GONE);
                qr_progress.setVisibility(View.VISIBLE);
            }
        });

        // Sends the scanned text with the coupon and branch ids plus Me.LOCATION and
        // Me.FIRST_USING.
        QRParams qrParams = new QRParams(qr, coupon_id, branch_id, Me.LOCATION, Me.FIRST_USING);

        Call<JsonObject> data = qrController.redeemQR(qrParams);

        // Retrofit on Android delivers these callbacks on the main thread, which is why onResponse
        // touches views directly.
        data.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                qr_progress.setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    JsonObject data = response.body();

                    // A successful HTTP response is still a failed redeem when the body carries
                    // "message".
                    if(data.get("message") == null) {
                        JsonObject branch_data = data.get("data").getAsJsonObject();
                        JsonObject rewards = data.get("reward").getAsJsonObject();
                        alert_array.add(new AlertModel("¡Felicidades!", "success", "Has obtenido tu promoción con éxito en " + branch_data.get("name").getAsString()));
                        if(rewards.has("badges")) {
                            // Each badge adds a medal alert after the success one, so two badges
                            // give three alerts in one modal.
                            for (int i = 0; i < rewards.get("badges").getAsJsonArray().size(); i++) {
                                JsonObject badge = rewards.get("badges").getAsJsonArray().get(i).getAsJsonObject();
                                alert_array.add(new AlertModel("¡Felicidades!", "bronce", "Has desbloqueado una nueva medalla " + badge.get("name").getAsString()));
                            }
                        }

                        // The user steps through all the alerts, and dismissing the modal triggers
                        // the privacy request below.
                        final SimpleModal modal = new SimpleModal(ReadQRActivity.this, alert_array);
                        Button accept = (Button) modal.findViewById(R.id.modal_button);
                        accept.setText("Continuar");

                        accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                modal.dismissAlert();
                            }
                        });
                        final SwitchCompat activity_switch = (SwitchCompat) modal.findViewById(R.id.activity_switch);
                        // Read before the listener is built because the redeem response is out of
                        // scope once the modal is dismissed.
                        final String folio = data.get("folio").getAsString();
                        modal.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        qr_progress.setVisibility(View.VISIBLE);
                                    }
                                });

                                // The switch is read at dismissal; a checked switch sends privacy
                                // false.
                                Boolean privacy = !activity_switch.isChecked();

                                Call<JsonObject> data = qrController.setActivityPrivacy(new QRParams(folio, privacy));

                                // The screen closes whether or not the privacy request succeeds.
                                data.enqueue(new Callback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        ReadQRActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(Call<JsonObject> call, Throwable t) {
                                        ReadQRActivity.this.finish();
                                    }
                                });
                            }
                        });
                    } else {
                        // Later checks override earlier ones: a body with both "minutes" and
                        // "expired" shows the expired message, and "error_qr" beats both.
                        String error_message = "Esta promoción se ha terminado :(";

                        if (data.get("minutes") != null){
                            error_message = "Recientemente usaste esta promoción, intenta más tarde";
                        }

                        if (data.get("expired") != null){
                            error_message = "Esta promoción ha caducado";
                        }

                        if (data.get("error_qr") != null){
                            error_message = "Ha ocurrido un error, al parecer el QR no es válido :(";
                        }

                        alert_array.add(new AlertModel("¡Oops!", "error", error_message));
                        final SimpleModal modal = new SimpleModal(ReadQRActivity.this, alert_array);
                        Button accept = (Button) modal.findViewById(R.id.modal_button);
                        // Accept closes the dialog and clears qr_detected so the next frame can be
                        // scanned.
                        accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                modal.dismissAlert();
                                qr_detected = false;
                            }
                        });
                    }
                } else {
                    Log.d("WHAAAAT", response.errorBody().toString());
                    // Non-2xx answers are wrapped in an HttpException and sent down the same path
                    // as network errors.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Cleared so the dialog shows only the generic server error.
                alert_array.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qr_progress.setVisibility(View.GONE);
                        qr_example.setVisibility(View.VISIBLE);
                    }
                });

                // Posted after the visibility change, and both run on the main thread in posting
                // order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alert_array.add(new AlertModel("¡Oops!", "error", "Ha ocurrido un error, al parecer es nuestra culpa :("));
                        showError();
                    }
                });
            }
        });
    }
}
