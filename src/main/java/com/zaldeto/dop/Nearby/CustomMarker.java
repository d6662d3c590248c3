package com.zaldeto.dop.Nearby;

/**
 * Clase usada como entidad para almacenar los nombres de las sucursales de los
 * Establecimeintos Aliados.
 */
public class CustomMarker {
    /**
     * Package-private with no constructor, so it stays null until code in this package sets it.
     */
    String name;        // El nombre del establecimiento.
}
