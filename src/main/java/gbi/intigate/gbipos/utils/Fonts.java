/*
 * Loads five Roboto typefaces from the app's asset files when constructed and hands them out
 * through getters, so callers reuse the objects held by one Fonts instance. The two constructors
 * differ only in whether the source is kept as an Activity or a Context. Both read the same files.
 */
package gbi.intigate.gbipos.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
    Context cc;
    Activity activity;
    Typeface roboto_light;
    Typeface roboto_medium,roboto_regular;
    Typeface robotocondensed_bold,robotocondensed_regular;

    public Typeface getRobotocondensed_regular() {
        return robotocondensed_regular;
    }

    public Typeface getRoboto_light() {
        return roboto_light;
    }

    public Typeface getRoboto_medium() {
        return roboto_medium;
    }

    public Typeface getRoboto_regular() {
        return roboto_regular;
    }

    public Typeface getRobotocondensed_bold() {
        return robotocondensed_bold;
    }

    /**
     * Each construction reads all five asset files, so every new Fonts object costs five font
     * loads.
     */
    public Fonts (Activity activity) {
        this.activity = activity;
        roboto_light = Typeface.createFromAsset(activity.getAssets(), "roboto_light.ttf");
        roboto_medium = Typeface.createFromAsset(activity.getAssets(), "roboto_medium.ttf");
        roboto_regular = Typeface.createFromAsset(activity.getAssets(), "roboto_regular.ttf");
        robotocondensed_bold=Typeface.createFromAsset(activity.getAssets(), "robotocondensed_bold.ttf");
        robotocondensed_regular=Typeface.createFromAsset(activity.getAssets(), "robotocondensed_regular.ttf");
    }

    /**
     * Loads the same way through a Context. An Activity argument selects the other overload, since
     * its type is more specific.
     */
    public Fonts (Context cc) {
        this.cc = cc;
        roboto_light = Typeface.createFromAsset(cc.getAssets(), "roboto_light.ttf");
        roboto_medium = Typeface.createFromAsset(cc.getAssets(), "roboto_medium.ttf");
        roboto_regular = Typeface.createFromAsset(cc.getAssets(), "roboto_regular.ttf");
        robotocondensed_bold = Typeface.createFromAsset(cc.getAssets(), "robotocondensed_bold.ttf");
        robotocondensed_regular = Typeface.createFromAsset(cc.getAssets(), "robotocondensed_regular.ttf");
    }



}
