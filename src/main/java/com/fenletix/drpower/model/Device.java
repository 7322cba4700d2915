/*
 * A device record that Jackson 1 binds straight to its private fields (JsonAutoDetect with ANY
 * visibility), so field names must match the JSON keys and no setters are needed. It is
 * Serializable, and its nested FeatureBean, Feature and Task types are Serializable too. Equality
 * and hash use only id, so list removal and lookup treat any two devices with the same id as the
 * same device.
 */
package com.fenletix.drpower.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.io.Serializable;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Device implements Serializable {
    private int id;
    private String name;
    private String subtitle;
    private String descr;
    private List<String> pics;
    private int idlewMin;
    private int idlewTyp;
    private int idlewMax;
    private int certainty;
    private int impact;
    /**
     * A boxed Boolean, so it can be null; the shown callers test it with Boolean.TRUE.equals.
     */
    private Boolean owned;
    private int count;
    private int pldbProductId;
    private int pldbCatId;
    private String brand;
    private String model;
    private boolean enableBrandModelBox;
    private List<FeatureBean> features;
    private List<Task> tasks;
    private String bitmap;
    private String bitmapLable;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescr() {
        return descr;
    }

    public List<String> getPics() {
        return pics;
    }

    public int getIdlewMin() {
        return idlewMin;
    }

    public int getIdlewTyp() {
        return idlewTyp;
    }

    public int getIdlewMax() {
        return idlewMax;
    }

    public int getCertainty() {
        return certainty;
    }

    public int getImpact() {
        return impact;
    }

    public Boolean getOwned() {
        return owned;
    }

    public void setOwned(Boolean owned) {
        this.owned = owned;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPldbProductId() {
        return pldbProductId;
    }

    public int getPldbCatId() {
        return pldbCatId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean getEnableBrandModelBox() {
        return enableBrandModelBox;
    }

    public List<FeatureBean> getFeatures() {
        return features;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public String getBitmapLable() {
        return bitmapLable;
    }

    public void setBitmapLable(String bitmapLable) {
        this.bitmapLable = bitmapLable;
    }

    @Override
    public boolean equals(Object o) {
        // Any other fields may differ; a null or non-Device argument fails the instanceof test and
        // gives false.
        return o instanceof Device && ((Device) o).id == id;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, so it agrees with equals.
        return id;
    }
}
