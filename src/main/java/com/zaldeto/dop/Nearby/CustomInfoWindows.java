package com.zaldeto.dop.Nearby;

import com.zaldeto.dop.Utilities.Utilities;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zaldeto.dop.R;

/**
 * Esta clase define los marcadores personalizados que se mostraran para indicar los
 * establecimientos Aliados. Con sus propios datos.
 */

public class CustomInfoWindows implements GoogleMap.InfoWindowAdapter {
    ImageView branch_logo;
    TextView branch_name;
    TextView branch_address;
    TextView branch_distance;
    Activity mContext;
    private final View myContentsView;
    Marker cMarker;

    private boolean mRefreshingInfoWindow;
    /**
     * getInfoWindow always returns a view, so the map never falls back to this method.
     */
    @Override
    public View getInfoContents(Marker marker) { return null; }

    /**
     * Metodo principal que esta clase implementa. Se llama cada vez que debe construirse la vista
     * de un marcador.
     * @param marker El marcador a crear.
     * @return La vista personalizara que contiene los datos del marcador.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // The title needs at least four "_"-separated parts: name, two image path segments and
        // distance, the distance being the next to last part (the branch id comes last). A "_"
        // inside the name shifts the name and image path, and fewer parts throw. Example:
        // "Cafe_12_logo.png_1.5_7" gives "Cafe", path "12/logo.png" and "A 1.5 km de tu ubicación
        // actual".
        String[] data = marker.getTitle().split("_");             // Se obtiene la imagen a mostrar y la distancia
        String image_url = Utilities.DOP_IMAGES_URL + data[1] +"/" + data[2];
        String distance = "A " + data[data.length - 2] + " km de tu ubicación actual";
        if (cMarker == null)
            cMarker = marker;

        // True only while refreshInfoWindow re-shows cMarker. In that case the stored marker is
        // kept; otherwise it is replaced by the marker being shown.
        if (mRefreshingInfoWindow) {
            branch_name.setText(data[0]);
            branch_address.setText(marker.getSnippet());
            branch_distance.setText(distance);
            Glide.with(mContext.getBaseContext()).load(image_url).asBitmap().listener(new RequestListener<String, Bitmap >() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    e.printStackTrace();
                    return false;
                }

                /**
                 * Al cargar la imagen, el marcador se vuelve a construir para que la toma la imagen
                 * @param resource La imagen cargada a mostrar.
                 * @param model El URL de la imagen muestra.
                 * @param target La vista en donde se mostrara el logo.
                 * @param isFromMemoryCache Parametro de verificacion si la imagen ya se encontraba en caché.
                 * @param isFirstResource Parametro de verificacion si la imagen fue obtenida la primera vez.
                 */
                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The map draws the window once from the view, so a logo that arrives later
                    // stays hidden until the window is shown again. That re-show calls
                    // getInfoWindow again, the logo then comes from the memory cache, and this
                    // check ends the loop.
                    if(!isFromMemoryCache) cMarker.showInfoWindow();
                    return false;
                }
            }).into(branch_logo);
        } else {
            cMarker = marker;
            branch_name.setText(data[0]);
            branch_address.setText(marker.getSnippet());
            branch_distance.setText(distance);
            Glide.with(mContext.getBaseContext()).load(image_url).asBitmap().listener(new RequestListener<String, Bitmap >() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    e.printStackTrace();
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    if(!isFromMemoryCache) cMarker.showInfoWindow();
                    return false;
                }
            }).into(branch_logo);
        }
        // The same view, inflated once in the constructor, is refilled and returned for every
        // marker.
        return myContentsView;
    }

    /**
     * Refresca la vista del marcador
     */
    private void refreshInfoWindow() {
        // refresh marker's infoWindow contents
        if (cMarker != null) {
            // The flag is cleared right after, so only getInfoWindow calls made during
            // showInfoWindow see it set.
            mRefreshingInfoWindow = true;
            cMarker.showInfoWindow();
            mRefreshingInfoWindow = false;
        }
    }

    /**
     * Define la vista a mostrar en el marcador personalizado.
     */
    CustomInfoWindows (Activity ctx) {
        myContentsView = ((LayoutInflater)ctx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bubble_layout, null);
        mContext = ctx;
        branch_logo = myContentsView.findViewById(R.id.logo);
        branch_name = myContentsView.findViewById(R.id.connection_name);
        branch_address = myContentsView.findViewById(R.id.branch_address);
        branch_distance = myContentsView.findViewById(R.id.branch_distance);
    }

}
