/*
 * Holds an alert's title, optional subtitule, image reference and description as public mutable
 * fields; the three-argument constructor leaves subtitule null.
 */
package com.zaldeto.dop.Utilities;

public class AlertModel {
    public String title;
    public String subtitule;
    public String image;
    public String description;

    public AlertModel(String title, String image, String description) {
        this.title = title;
        this.image = image;
        this.description = description;
    }

    public AlertModel(String title, String subtitule, String image, String description) {
        this.title = title;
        this.subtitule = subtitule;
        this.image = image;
        this.description = description;
    }
}
