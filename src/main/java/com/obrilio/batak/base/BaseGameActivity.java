/*
 * Activity base that, in onCreate, reads the board height and width from the launching intent's
 * extras and exposes them through getters. Bid, point, trump-image and ad display are left to
 * subclasses through abstract methods.
 */
package com.obrilio.batak.base;

import android.os.Bundle;

public abstract class BaseGameActivity extends BaseActivity {

    public int gameWidth;
    public int gameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras both sizes stay 0, and getInt also returns 0 for a missing key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gameHeight = bundle.getInt("height");
            gameWidth = bundle.getInt("width");
        }
    }

    public abstract void showMaxAd();

    public abstract void loadAds();

    public abstract void setTrumpImage(int img);

    public abstract void clearPointsAndBids();

    public abstract void setBid(int offset, int newBid);

    public abstract void setPoint(int offset, int newPoint);

    public abstract void clearTrumpImage();

    public int getGameHeight() {
        return gameHeight;
    }

    public int getGameWidth() {
        return gameWidth;
    }

    public abstract void setPreviousPoint(int offset, int previousPoint);
}
