/*
 * Draws a clock, date, weekday, weather and battery widget into one shared bitmap and pushes it as
 * RemoteViews to every instance of this provider. Refresh entry points go through
 * buildLocationViews or createViews. These set the clock formats, start a weather load when
 * needed, render the bitmap through drawWidget and drawBattery, and attach the click intents.
 * Static fields hold the state shared across calls: the bitmap and canvas, the last woeid, the
 * 12-hour flag, the battery level and loadState. loadWeather moves loadState to LOADDING and then
 * either fetches by woeid or ends in FAILED or NOPROVIDER, and drawWidget reads loadState to
 * choose the status text when no weather is cached.
 */
package app.theme.light.of.jellyfish.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.lang.reflect.Field;
import java.util.Locale;

import app.weather.widget.ClockFormatter;
import app.weather.widget.DensityUtil;
import app.weather.widget.FontLoader;
import app.weather.widget.ClockIntentFactory;
import app.weather.widget.WeatherManager;
import app.weather.widget.WeatherIconMapper;
import app.weather.widget.WeatherPrefs;
import app.weather.widget.WidgetCounter;
import app.weather.widget.WidgetCityListener;
import app.weather.widget.WidgetCurrentListener;
import app.weather.widget.WidgetForecastListener;

/**
 * 天气widget
 *
 */
public class PrimaryWeatherProvider extends AppWidgetProvider {
    // 加载状态
    public static enum WeatherState {
        /**
         * This is the starting state. With no cached weather, applyFormatsAndLoad starts a load
         * only while the state is UNKOWN or the location has changed.
         */
        UNKOWN,
        /**
         * loadWeather sets this on entry and checks for it, so a second load is not started while
         * this state holds.
         */
        LOADDING,
        SUCESSED,
        /**
         * loadWeather sets this when the location search cannot start or no client exists, and
         * drawWidget then shows the no-data text.
         */
        FAILED,
        /**
         * loadWeather sets this when there is neither a woeid nor a location provider, and
         * drawWidget then shows the no-location text.
         */
        NOPROVIDER
    }

    /**
     * The design sizes are converted from dp to pixels once, when the class loads, and all later
     * layout uses these fixed values.
     */
    private static final float designWidth = DensityUtil.dpToPx(1080f);
    private static final float designHeight = DensityUtil.dpToPx(524f);
    private static final float designHeightLarge = DensityUtil.dpToPx(524f);
    /**
     * Sizes are derived from the screen width. At 1080 or less, baseHeight equals designHeight and
     * aspectRatio is 1. Between 1081 and 1920, baseHeight is 1.2 times designHeight while
     * scaledDesignHeight is not, so aspectRatio is 1/1.2, about 0.83. Above 1920 both are scaled
     * and aspectRatio is 1 again.
     */
    private static final float baseHeight = DensityUtil.getScreenWidth() > 1080 ? designHeight * 120f / 100f : designHeight;
    private static final float scaledDesignHeight = DensityUtil.getScreenWidth() > 1920 ? designHeightLarge * 120f / 100f : designHeightLarge;
    private static final float aspectRatio = scaledDesignHeight / baseHeight;
    private static final float widthScale = baseHeight / designWidth;
    /**
     * widthScale is baseHeight/designWidth, so the widget takes that fraction of the screen width.
     * Its width is capped at baseHeight.
     */
    private static final int widgetWidth = Math.min((int) (DensityUtil.getScreenWidth() * widthScale), (int) baseHeight);
    /**
     * For example, widgetWidth 500 with aspectRatio 1 gives a height of 500. With an aspectRatio
     * of about 0.83 it gives 416, because the cast truncates.
     */
    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    /**
     * This padding is added on every side of the bitmap, and every drawn position is offset by it.
     */
    private static final int padding = DensityUtil.dpToPx(10f);

    /**
     * The clock intent is cached across calls and set only once, in createViews.
     */
    private static PendingIntent clockIntent;
    /**
     * This flag is kept apart from clockIntent so that a null result from the factory is not
     * retried on every render.
     */
    private static boolean clockIntentReady = false;
    /**
     * The bitmap and canvas are shared by all renders. renderBitmap creates them lazily, and
     * recycleBitmaps releases them.
     */
    private static Bitmap widgetBitmap;
    private static Canvas canvas;
    // 上次使用的地点
    private static String lastLocation = "";

    /**
     * applyFormatsAndLoad sets this from the system 24-hour setting, and drawWidget reads it to
     * decide whether to draw AM/PM.
     */
    private static boolean use12Hour = false;
    private static String[] weekdayNames = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * The battery level is written by setBatteryAndRefresh and setBatteryLevel and read by
     * drawBattery on each render. A value of 0 or less hides the battery layer.
     */
    public static int batteryLevel;

    /**
     * These are the design heights converted back with pxToDp. drawWidget and drawBattery divide
     * background-relative products by them to place the text.
     */
    private static final int baseHeightPx = DensityUtil.pxToDp(designHeight);
    private static final int baseHeightLargePx = DensityUtil.pxToDp(designHeightLarge);

    /**
     * 摄氏度单位
     */
    private static String celsiusUnit = "C";

    /**
     * 华氏度单位
     */
    private static String fahrenheitUnit = "F";

    //天气加载状态
    private static WeatherState loadState = WeatherState.UNKOWN;

    /**
     * Returns the state just set.
     */
    public static WeatherState setLoadState(WeatherState state) {
        return loadState = state;
    }

    /**
     * 更新天气widget
     */
    public static void updateWidget(Context context, RemoteViews views) {
        // This pushes the caller's views as they are: nothing is rendered and the location is not
        // checked.
        pushWidgetUpdate(context, views);
    }

    /**
     * 直接申请天气，不进行数据检测
     */
    public static void requestWeather(Context context, String woeid) {
        // This skips the LOADDING guard and leaves loadState as it is.
        fetchWeather(context, woeid);
    }

    /**
     * This runs the full location check and render, so it can record a new woeid and start a load.
     * It returns the views without pushing them.
     */
    public static RemoteViews getRemoteViews(Context context) {
        return buildLocationViews(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Updates are delegated to WeatherUpdateService rather than drawn here.
        WeatherUpdateService.requestUpdate(context);
    }

    /**
     * This is left empty because the bitmap size is fixed from the screen width when the class
     * loads, so a resize does not change what is drawn.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    /**
     * The system calls this when the first instance of this provider is added.
     */
    @Override
    public void onEnabled(Context context) {
        WeatherUpdateService.start(context);
        WidgetCounter.onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // This runs when the last instance is removed, so the shared bitmap is released.
        recycleBitmaps();
        WidgetCounter.onWidgetDisabled(context);
    }

    /**
     * This is left empty because all instances share one bitmap, which onDisabled releases when
     * the last one goes.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * The caller's locationChanged goes straight to createViews, so passing true forces a weather
     * load. On this path lastLocation is neither compared nor updated.
     */
    public static void setBatteryAndRefresh(Context context, boolean locationChanged, int level) {
        batteryLevel = level;
        RemoteViews views = createViews(context, locationChanged);
        pushWidgetUpdate(context, views);
    }

    /**
     * Unlike setBatteryAndRefresh, this goes through buildLocationViews. A load therefore starts
     * only when the stored woeid has changed, or when there is no cache and the state is still
     * UNKOWN.
     */
    public static void setBatteryLevel(Context context, int level) {
        batteryLevel = level;
        pushWidgetUpdate(context, buildLocationViews(context));
    }

    /**
     * 显示或者刷新Widget
     */
    public static void refreshWidget(Context context) {
        // This follows the same path as setBatteryLevel but leaves batteryLevel unchanged.
        pushWidgetUpdate(context, buildLocationViews(context));
    }

    /**
     * 释放Bitmap资源
     */
    private static void recycleBitmaps() {
        // After recycling, the field is nulled so renderBitmap allocates a new one. The canvas is
        // dropped as well because it still draws into the recycled bitmap.
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    /**
     * The order matters: formats are applied and any load is started first, then the bitmap is
     * rendered from that state and attached.
     */
    private static RemoteViews createViews(Context context, boolean locationChanged) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        // 更新配置和加载数据
        applyFormatsAndLoad(context, locationChanged);
        Bitmap bitmap = renderBitmap(context);
        // 更新ImageView
        views.setImageViewBitmap(R.id.widget, bitmap);
        // The clock intent is built only once. If the factory returns null, the flag still stops
        // further attempts, and the clock area stays without a click action.
        if (!clockIntentReady) {
            // 初始化时钟Intent
            clockIntent = ClockIntentFactory.create(context);
            clockIntentReady = true;
        }
        if (clockIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_clock, clockIntent);
        }
        // The weather click intent is rebuilt on every call, unlike the clock intent, which is
        // cached.
        views.setOnClickPendingIntent(R.id.widget_weather, createWeatherIntent(context));
        return views;
    }

    private static RemoteViews buildLocationViews(Context context) {
        RemoteViews views = null;
        // The stored location is read from the content resolver and reduced to a woeid on every
        // call.
        String woeid = WeatherLocationPreference.getWoeid(WeatherPrefs.getLocation(context.getContentResolver()));
        boolean locationChanged = false;
        // locationChanged is true only when the stored woeid differs from lastLocation and the two
        // are not both empty. It makes applyFormatsAndLoad force a
        // weather load. The first non-empty woeid after start therefore always triggers a load.
        if ((TextUtils.isEmpty(woeid) && TextUtils.isEmpty(lastLocation)) || lastLocation.equals(woeid)) {
            locationChanged = false;
        } else {
            //地点改变
            lastLocation = woeid;
            locationChanged = true;
        }
        // createViews may call loadWeather, which calls back into this method. lastLocation was
        // already updated above, so that nested call sees no change and reports locationChanged
        // false.
        views = createViews(context, locationChanged);
        return views;
    }

    private static void applyFormatsAndLoad(Context context, boolean locationChanged) {
        // 时间格式更新
        if (DateFormat.is24HourFormat(context)) {
            // use12Hour follows the pattern choice because drawWidget reads it to decide whether
            // to draw AM/PM.
            ClockFormatter.getInstance().setTimePattern("HH", "mm");
            use12Hour = false;
        } else {
            ClockFormatter.getInstance().setTimePattern("hh", "mm");
            use12Hour = true;
        }
        // 日期格式更新
        java.util.Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Only the country code is compared, so any language paired with country CN takes this
        // branch.
        if (country.equals("CN")) {
            ClockFormatter.getInstance().setDatePattern("MM月", "dd日", "yyyy");
            // In CN the weekday pattern uses English, so the resource lookup in drawWidget is
            // keyed by English abbreviations such as "Mon".
            ClockFormatter.getInstance().setWeekPattern("EEE", Locale.ENGLISH);
        } else {
            // Outside CN the month is given as a short name, and the weekday is formatted in the
            // default locale.
            ClockFormatter.getInstance().setDatePattern("MMM", "dd", "yyyy");
            ClockFormatter.getInstance().setWeekPattern("EEE", Locale.getDefault());
        }
        // update runs only after every pattern has been set, so it sees the formats chosen above.
        ClockFormatter.getInstance().update(context);
        // 触发天气数据加载
        if ((WeatherManager.getInstance(context).getCurrentWeather() == null && loadState == WeatherState.UNKOWN) || locationChanged) {
            loadWeather(context);
        }
    }


    /**
     * 渲染Widget Bitmap
     */
    private static Bitmap renderBitmap(Context context) {
        // The bitmap and canvas are created once and reused on every render, so each RemoteViews
        // gets the same Bitmap instance. Its size is the widget plus padding on every side.
        if (widgetBitmap == null) {
            // For example, widgetWidth 500, widgetHeight 416 and padding 30 give a bitmap of 560
            // by 476.
            widgetBitmap = Bitmap.createBitmap(widgetWidth + padding * 2, widgetHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            // The canvas is bound to this bitmap, so it has to be recreated whenever the bitmap
            // is.
            canvas = new Canvas(widgetBitmap);
        }
        // The reused bitmap still holds the previous frame, so it is cleared before drawing.
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        // drawWidget draws through the static canvas and ends with drawBattery, so the whole frame
        // is complete before the bitmap is returned.
        drawWidget(context);
        return widgetBitmap;
    }

    /**
     * Draws every layer in order onto the shared canvas: background, two overlays, time, AM/PM,
     * weekday, date, then either the weather icon and temperature or a status line, and finally
     * the battery. All positions are offsets from the background's top-left corner after the
     * background is centred in the padded widget area. One Paint is mostly reused, with its
     * settings overwritten before each piece of text.
     */
    private static void drawWidget(Context context) {
        Paint mPaint;
        String country = Locale.getDefault().getCountry();
        Bitmap srcBmp = null;
        Bitmap srcBmpTime = null;
        Bitmap srcBmpWeather = null;
        Matrix matrixTime = null;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // These resources are decoded again on every render; nothing is kept between frames.
        srcBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);
        srcBmpTime = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_font);
        srcBmpWeather = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_font1);
        matrixTime = new Matrix();
        matrixTime.postScale(1, 1);
        // The matrix scales by 1 on both axes, so this yields a copy of the background at its
        // original size.
        srcBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrixTime, true);
        int srcBmpWidth = srcBmp.getWidth();
        int srcBmpHeight = srcBmp.getHeight();
        // This centres the background inside the padded bitmap. For example, widgetWidth 500,
        // background 460 and padding 10 give 10 + 20 = 30.
        int paddingLeft = PrimaryWeatherProvider.padding + (widgetWidth - srcBmpWidth) / 2;
        int paddingTop = PrimaryWeatherProvider.padding + (widgetHeight - srcBmpHeight) / 2;
        int canvasCenterX = widgetWidth / 2 + PrimaryWeatherProvider.padding;
        int canvasCenterY = widgetHeight / 2 + PrimaryWeatherProvider.padding;
        canvas.drawBitmap(srcBmp, paddingLeft, paddingTop, mPaint);//绘制背景
        // The first overlay is centred on the background: in each axis its offset is half the size
        // difference.
        canvas.drawBitmap(srcBmpTime, ((srcBmpWidth - srcBmpTime.getWidth()) / 2) + paddingLeft, ((srcBmpHeight - srcBmpTime.getHeight()) / 2) + paddingTop, mPaint);
        // The second overlay's corner sits at 55% of the background width and 20% of its height.
        // For a 460 by 400 background that is 253, 80.
        canvas.drawBitmap(srcBmpWeather, (int) (srcBmpWidth * 55 / 100f) + paddingLeft, (int) (srcBmpHeight * 20 / 100f) + paddingTop, mPaint);
        // All the clock strings come from ClockFormatter, which applyFormatsAndLoad updated just
        // before this render.
        String time12 = ClockFormatter.getInstance().getAmPm();
        String hour = ClockFormatter.getInstance().getHour();
        String minute = ClockFormatter.getInstance().getMinute();
        ClockFormatter.getInstance().getSecond();
        String dateMonth = ClockFormatter.getInstance().getMonth();
        String dateDay = ClockFormatter.getInstance().getDay();
        String weekDay = ClockFormatter.getInstance().getWeekday();
        // One Rect is shared, and each getTextBounds call overwrites it with the bounds of the
        // text about to be drawn.
        Rect bounds = new Rect();
        // The time is drawn only when both hour and minute are non-empty, joined by a colon.
        if (!(TextUtils.isEmpty(hour)) && !(TextUtils.isEmpty(minute))) {
            String strHourMin = hour + ":" + minute;
            mPaint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.hour_font_type)));
            // In the CN locale a fresh Paint replaces the one that was just given a typeface. The
            // text is then drawn in the default typeface, with size and colour set below.
            if (country.equals("CN")) {
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // With CENTER alignment, xHourMin is the horizontal centre of the time text. The other
            // texts use LEFT alignment and start at their x.
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size));
            mPaint.setColor(context.getResources().getColor(R.color.hour_font_color));
            mPaint.getTextBounds(strHourMin, 0, strHourMin.length(), bounds);
            // Text anchors are fractions of the background size, such as 210/baseHeightPx of its
            // width. The product is computed in int arithmetic, so the division truncates before
            // the offset is added.
            int xHourMin = (((int) (srcBmpWidth * 210 / baseHeightPx)) + paddingLeft) + DensityUtil.dpToPx(50);
            // drawText takes the baseline as y. Adding bounds.height() puts the top of the glyphs
            // near the computed anchor.
            int yHourMin = (int) (srcBmpHeight * 295 / baseHeightLargePx) + paddingTop + bounds.height() + DensityUtil.dpToPx(5);
            // For example, a background 480 wide with baseHeightPx 524 gives 480 * 210 / 524 =
            // 192, before paddingLeft and 50 dp are added.
            canvas.drawText(strHourMin, xHourMin, yHourMin, mPaint);
        }
        // AM/PM is drawn in upper case and only in 12-hour mode.
        if ((use12Hour == true) && !(TextUtils.isEmpty(time12))) {
            time12 = time12.toUpperCase();
            mPaint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.pm_font_type)));
            if (country.equals("CN")) {
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size));
            mPaint.setColor(context.getResources().getColor(R.color.pm_font_color));
            mPaint.getTextBounds(time12, 0, time12.length(), bounds);
            // The AM/PM anchors use the same fraction-of-background scheme as the time, with their
            // own constants and a smaller dp nudge.
            int x12 = (((int) (srcBmpWidth * 130 / baseHeightPx)) + paddingLeft) + DensityUtil.dpToPx(1);
            int y12 = (int) (srcBmpHeight * 355 / baseHeightLargePx) + paddingTop + bounds.height() + DensityUtil.dpToPx(2);
            canvas.drawText(time12, x12, y12, mPaint);
        }
        if (!(TextUtils.isEmpty(weekDay))) {
            // getInt reads a static field, so the instance passed to it does not affect the value
            // read.
            R.string mR_string = new R.string();
            try {
                // The weekday text is used as the name of a string resource field. If no such
                // field exists, the exception is caught and the raw weekday text is drawn
                // unchanged.
                Field field_string_weekDay = R.string.class.getField(weekDay);
                int index_weekDay = field_string_weekDay.getInt(mR_string);
                // When the lookup succeeds, the resource text replaces the weekday before its
                // bounds are measured.
                weekDay = context.getResources().getString(index_weekDay);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            mPaint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.week_font_type)));
            if (country.equals("CN")) {
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(context.getResources().getDimension(R.dimen.week_font_size));
            mPaint.setColor(context.getResources().getColor(R.color.week_font_color));
            mPaint.getTextBounds(weekDay, 0, weekDay.length(), bounds);
            // The weekday and the date share this x anchor, so they start at the same left edge,
            // with the date placed lower.
            int xWeek = ((int) (srcBmpWidth * 250 / baseHeightPx)) + paddingLeft + DensityUtil.dpToPx(1);
            int yWeek = ((int) (srcBmpHeight * 179 / baseHeightLargePx)) + paddingTop + bounds.height() + DensityUtil.dpToPx(5);
            canvas.drawText(weekDay, xWeek, yWeek, mPaint);
        }
        if (!(TextUtils.isEmpty(dateDay)) && !TextUtils.isEmpty(dateMonth)) {
            String strDate = null;
            // In CN, month and day are joined with no space, giving the "MM月dd日" form. Elsewhere
            // the day comes first, with a space before the month name.
            if (country.equals("CN")) {
                strDate = dateMonth + dateDay;
                // The CN date uses a fresh Paint with no custom typeface; only the other branch
                // sets the date font.
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            } else {
                strDate = dateDay + " " + dateMonth;
                mPaint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type)));
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size));
            mPaint.setColor(context.getResources().getColor(R.color.date_font_color));
            mPaint.getTextBounds(strDate, 0, strDate.length(), bounds);
            int xDate = ((int) (srcBmpWidth * 250 / baseHeightPx)) + paddingLeft + DensityUtil.dpToPx(1);
            int yDate = (int) (srcBmpHeight * 226 / baseHeightLargePx) + paddingTop + bounds.height() + DensityUtil.dpToPx(3);
            canvas.drawText(strDate, xDate, yDate, mPaint);
        }
        // Cached weather is read from WeatherManager. When it is null, a status line is drawn in
        // place of the icon and temperature.
        CurrentWeather theweather = WeatherManager.getInstance(context).getCurrentWeather();
        if (theweather != null) {
            // The icon resource is chosen from the current condition together with its weather id.
            int weatherImageId = WeatherIconMapper.getIconRes(theweather.weather.currentCondition.getCondition(),
                    theweather.weather.currentCondition.getWeatherId());
            Bitmap weatherImage = BitmapFactory.decodeResource(context.getResources(), weatherImageId);
            int weatherBmpWidth = weatherImage.getWidth();
            int weatherBmpHeght = weatherImage.getHeight();
            Matrix matrixWeather = new Matrix();
            // The weather icon is drawn at 70% size; for example, a 100 px icon becomes 70 px.
            matrixWeather.postScale(0.7f, 0.7f);
            weatherImage = Bitmap.createBitmap(weatherImage, 0, 0, weatherBmpWidth, weatherBmpHeght, matrixWeather, true);
            // The icon's corner sits at 15% of the background width and 27% of its height. For a
            // 460 by 400 background that is 69, 108 before the padding offsets are added.
            canvas.drawBitmap(weatherImage, (int) (srcBmpWidth * 15 / 100f) + paddingLeft, (int) (srcBmpHeight * 27 / 100f) + paddingTop, mPaint);
            //获取温度单位
            String tempunit = WeatherPrefs.getTempUnit(context.getContentResolver());
            WeatherPrefs.getLocation(context.getContentResolver());
            // The temperature is truncated, not rounded, so 25.9 shows as 25. The unit counts as
            // Celsius only when it equals "C".
            String str_temp = WeatherPrefs.formatTemp((int) theweather.weather.temperature.getTemp(), tempunit.equals(celsiusUnit)) + "°" + tempunit;//25°C | 25°F
            if (!TextUtils.isEmpty(str_temp)) {
                mPaint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.temp_font_type)));
                if (country.equals("CN")) {
                    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size));
                mPaint.setColor(context.getResources().getColor(R.color.temp_font_color));
                mPaint.getTextBounds(str_temp, 0, str_temp.length(), bounds);
                // The temperature and the status line share this anchor, so whichever one is drawn
                // appears in the same spot.
                int xLocation = ((int) (srcBmpWidth * 53 / baseHeightPx)) + paddingLeft + DensityUtil.dpToPx(1);
                int yLocation = ((int) (srcBmpHeight * 293 / baseHeightLargePx)) + paddingTop + bounds.height() + DensityUtil.dpToPx(1);
                canvas.drawText(str_temp, xLocation, yLocation, mPaint);
            }
        } else {
            String strTempLoading = "";
            // This branch has no CN check, so the loading typeface is applied in every locale.
            mPaint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.loading_font_type)));
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size));
            mPaint.setColor(context.getResources().getColor(R.color.loading_font_color));
            // The status text depends on the load state. SUCESSED with no cached weather leaves it
            // empty, so nothing visible is drawn.
            if (loadState == WeatherState.FAILED || loadState == WeatherState.UNKOWN) {
                strTempLoading = context.getResources().getString(R.string.weather_no_data_1);
            } else if (loadState == WeatherState.LOADDING) {
                strTempLoading = context.getResources().getString(R.string.text_loading);
            } else if (loadState == WeatherState.NOPROVIDER) {
                strTempLoading = context.getResources().getString(R.string.weather_no_location);
            }
            // An empty status string gives zero-height bounds, so the baseline falls at the bare
            // anchor plus 1 dp.
            mPaint.getTextBounds(strTempLoading, 0, strTempLoading.length(), bounds);
            int xLocation = ((int) (srcBmpWidth * 53 / baseHeightPx)) + paddingLeft + DensityUtil.dpToPx(1);
            int yLocation = ((int) (srcBmpHeight * 293 / baseHeightLargePx)) + paddingTop + bounds.height() + DensityUtil.dpToPx(1);
            canvas.drawText(strTempLoading, xLocation, yLocation, mPaint);
        }
        // The battery is drawn last, so its icon and rotated text sit on top of everything drawn
        // above.
        drawBattery(context);
    }

    /**
     * This draws into the shared canvas, so it needs renderBitmap to have created the canvas
     * first.
     */
    public static void drawBattery(Context context) {
        String country = Locale.getDefault().getCountry();
        Bitmap srcBmp = null;
        Bitmap srcBmpBattery25 = null;
        Bitmap srcBmpBattery50 = null;
        Bitmap srcBmpBattery75 = null;
        Bitmap srcBmpBattery100 = null;
        Bitmap srcBmpBattery25Scaled = null;
        Bitmap srcBmpBattery50Scaled = null;
        Bitmap srcBmpBattery75Scaled = null;
        Bitmap srcBmpBattery100Scaled = null;
        Matrix matrix = null;
        // The background is decoded again only to get its size, so the offsets below match those
        // computed in drawWidget.
        srcBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);
        matrix = new Matrix();
        matrix.postScale(1, 1);
        // The scale is again the identity. The same matrix is reused below for the battery icons,
        // so they keep their original sizes too.
        srcBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
        srcBmpBattery25 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery1_25);
        srcBmpBattery50 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery1_50);
        srcBmpBattery75 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery1_75);
        srcBmpBattery100 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery1_100);
        srcBmpBattery25Scaled = Bitmap.createBitmap(srcBmpBattery25, 0, 0, srcBmpBattery25.getWidth(), srcBmpBattery25.getHeight(), matrix, true);
        srcBmpBattery50Scaled = Bitmap.createBitmap(srcBmpBattery50, 0, 0, srcBmpBattery50.getWidth(), srcBmpBattery50.getHeight(), matrix, true);
        srcBmpBattery75Scaled = Bitmap.createBitmap(srcBmpBattery75, 0, 0, srcBmpBattery75.getWidth(), srcBmpBattery75.getHeight(), matrix, true);
        srcBmpBattery100Scaled = Bitmap.createBitmap(srcBmpBattery100, 0, 0, srcBmpBattery100.getWidth(), srcBmpBattery100.getHeight(), matrix, true);
        int srcBmpWidth = srcBmp.getWidth();
        int srcBmpHeight = srcBmp.getHeight();
        // This uses the same centring formula as drawWidget, which keeps the battery layer aligned
        // with the background drawn there.
        int paddingLeft = PrimaryWeatherProvider.padding + (widgetWidth - srcBmpWidth) / 2;
        int paddingTop = PrimaryWeatherProvider.padding + (widgetHeight - srcBmpHeight) / 2;
        // A fresh Paint is used here, so no setting left over from drawWidget carries into the
        // battery layer.
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();
        // At zero or below nothing is drawn. Between 1 and 100 the text and one of four icons are
        // drawn. Above 100 only the text appears.
        if (batteryLevel > 0) {
            String strVal = batteryLevel + "%";
            mPaint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.battery_font_type)));
            if (country.equals("CN")) {
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size));
            mPaint.setColor(context.getResources().getColor(R.color.battery_font_color));
            mPaint.getTextBounds(strVal, 0, strVal.length(), bounds);
            // This x anchor is pulled 5 dp to the left, whereas the other texts are pushed to the
            // right.
            int xMinVal = (((int) (srcBmpWidth * 423 / baseHeightPx)) + paddingLeft) - DensityUtil.dpToPx(5);
            int yMinVal = ((int) (srcBmpHeight * 134 / baseHeightLargePx)) + paddingTop + bounds.height() + DensityUtil.dpToPx(1);
            // The percentage is drawn rotated 35 degrees about its own anchor point.
            drawRotatedText(canvas, strVal, xMinVal, yMinVal, mPaint, 35);
            // For example, level 60 fails the first two ranges and matches 50 < level <= 75, so
            // the 75 icon is drawn. A level of exactly 25 shows the 25 icon.
            if ((batteryLevel <= 25)) {
                // The battery icon is placed at the same 55%/20% offset used for the second
                // overlay in drawWidget.
                canvas.drawBitmap(srcBmpBattery25Scaled, srcBmpWidth * 55 / 100f + paddingLeft, (int) (srcBmpHeight * 20 / 100f) + paddingTop, mPaint);
            }
            if ((batteryLevel > 25 && batteryLevel <= 50)) {
                canvas.drawBitmap(srcBmpBattery50Scaled, srcBmpWidth * 55 / 100f + paddingLeft, (int) (srcBmpHeight * 20 / 100f) + paddingTop, mPaint);
            }
            if ((batteryLevel > 50 && batteryLevel <= 75)) {
                canvas.drawBitmap(srcBmpBattery75Scaled, srcBmpWidth * 55 / 100f + paddingLeft, (int) (srcBmpHeight * 20 / 100f) + paddingTop, mPaint);
            }
            if ((batteryLevel > 75 && batteryLevel <= 100)) {
                canvas.drawBitmap(srcBmpBattery100Scaled, srcBmpWidth * 55 / 100f + paddingLeft, (int) (srcBmpHeight * 20 / 100f) + paddingTop, mPaint);
            }
        }
    }

    /**
     * 加载天气信息
     */
    public static void loadWeather(Context context) {
        // The state is set to LOADDING before anything else because buildLocationViews below leads
        // back into applyFormatsAndLoad, which may call loadWeather again. That nested call sees
        // LOADDING and returns at once. Any later call is also ignored until something moves the
        // state away from LOADDING.
        if (loadState != WeatherState.LOADDING) {
            loadState = WeatherState.LOADDING;
            // This call also records the current woeid in lastLocation. Only that side effect
            // matters here; the returned views are not pushed.
            buildLocationViews(context);
            // The woeid is read again from preferences. When one is stored, it is fetched directly
            // and the location search is skipped.
            String woeid = WeatherLocationPreference.getWoeid(WeatherPrefs.getLocation(context.getContentResolver()));
            if (!TextUtils.isEmpty(woeid)) {
                // 通过woeid请求天气数据
                fetchWeather(context, woeid);
            } else {
                // With no woeid stored, the saved location provider decides whether the device
                // location can be searched.
                String provider = WeatherPrefs.getLocationProvider(context);
                if (provider != null) {
                    WeatherClient client = WeatherManager.getInstance(context).getClient();
                    if (client != null) {
                        try {
                            WidgetCityListener cityListener = new WidgetCityListener(context);
                            // Once the search has started, nothing on this path changes loadState;
                            // the city listener receives the result.
                            client.searchCityByLocation(WeatherClient.createDefaultCriteria(), cityListener);
                        } catch (LocationProviderNotFoundException e) {
                            // The state becomes FAILED before the redraw, so the widget shows the
                            // no-data text. Because the state is no longer UNKOWN, the nested
                            // applyFormatsAndLoad does not start another load unless the location
                            // has changed.
                            loadState = WeatherState.FAILED;
                            pushWidgetUpdate(context, buildLocationViews(context));
                        } catch (SecurityException e) {
                            loadState = WeatherState.FAILED;
                            pushWidgetUpdate(context, buildLocationViews(context));
                        }
                    } else {
                        // A missing client is handled like a failed search: the state becomes
                        // FAILED and the widget is redrawn.
                        loadState = WeatherState.FAILED;
                        pushWidgetUpdate(context, buildLocationViews(context));
                    }
                } else {
                    // With neither a woeid nor a lat/lon there is nothing to query. The widget is
                    // redrawn with the no-location text.
                    loadState = WeatherState.NOPROVIDER;
                    buildLocationViews(context);
                    refreshWidget(context);
                }
            }
        }
    }

    /**
     * 获取天气数据
     */
    private static void fetchWeather(Context context, String woeid) {
        // Both requests share one WeatherRequest for the given woeid. Results arrive through the
        // widget listeners, and this method does not change loadState.
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        // The config object from WeatherManager has its fields changed directly and is then handed
        // back to the client.
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";
        // Three results and three forecast days are requested, with the unit system fixed to I.
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        // The updated config is applied before both requests, so the current and forecast calls
        // use the same settings.
        client.updateWeatherConfig(config);
        WeatherRequest request = new WeatherRequest(woeid);
        // Current conditions and the forecast are requested separately, each with its own
        // listener.
        client.getCurrentCondition(request, new WidgetCurrentListener(context));
        client.getForecastWeather(request, new WidgetForecastListener(context));
    }

    /**
     * 推送Widget更新
     */
    private static void pushWidgetUpdate(Context context, RemoteViews views) {
        // The update is applied to every instance of this provider, all with the same views.
        ComponentName comp = new ComponentName(context, PrimaryWeatherProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(comp, views);
    }

    /**
     * 创建打开天气界面的Intent
     */
    private static PendingIntent createWeatherIntent(Context context) {
        Intent intent = new Intent(context, WeatherActivity.class);
        // The intent, request code and flags are the same on every call, so repeated calls resolve
        // to matching pending intents.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0 /* no requestCode */,
                        intent,
                        0 /* no flags */);
        return pendingIntent;
    }


    /**
     * 旋转文字角度
     */

    static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint,
                                float angle) {
        // The rotation is undone after drawing so that later drawing on the shared canvas is not
        // rotated.
        if (angle != 0) {
            // Rotating about (x, y) keeps the text anchor fixed while the text turns around it.
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }
}
