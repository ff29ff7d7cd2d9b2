/*
 * Holds one category, fixed at construction; nothing here updates promotionCount after it is
 * built.
 */
package com.dornebex.models;

/**
 * A promotion category: its id, name, image and the number of live promotions in it.
 */
public class Promotion {

    private String id;
    private String name;
    private int promotionCount;
    private String imageUrl;

    public Promotion(String id, String name, int promotionCount, String imageUrl) {
        this.id = id;
        this.name = name;
        this.promotionCount = promotionCount;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPromotionCount() {
        return promotionCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
