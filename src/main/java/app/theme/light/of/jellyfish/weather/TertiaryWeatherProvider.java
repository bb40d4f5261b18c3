/*
 * Draws a clock face with hands, date, weekday, battery level and weather into one static bitmap,
 * and pushes the same views to every instance. Refreshes enter through refreshViews,
 * updateBattery, updateWithBattery or getRemoteViews. Each goes through buildCurrentViews or
 * buildViews, where updateFormats sets the clock patterns and can start loadWeather. renderBitmap
 * then runs drawFace and drawBattery on the shared canvas, and pushViews sends the result. The
 * shared static state includes the bitmap and canvas, weatherState, lastLocation, batteryLevel,
 * is12Hour and the cached clock intent. The load state must be set before views are built, so that
 * a nested load sees LOADDING.
 */
package app.theme.light.of.jellyfish.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import app.weather.widget.TertiaryCityListener;
import app.weather.widget.TertiaryCurrentListener;
import app.weather.widget.TertiaryForecastListener;

/**
 * App widget that draws an analog clock, date, weekday, battery level and current weather into one
 * shared bitmap and pushes it to every instance of this provider.
 */
public class TertiaryWeatherProvider extends AppWidgetProvider
{
    
    /**
     * All sizes below are fixed once, at class load, from the screen width at that moment. A later
     * rotation or resize does not change them.
     */
    private static final float designWidth = DensityUtil.dpToPx(1080.0F);
    /**
     * The face is square in design units, so without enlargement aspectRatio is 1.
     */
    private static final float faceWidth = DensityUtil.dpToPx(524.0F);
    private static final float faceHeight = DensityUtil.dpToPx(524.0F);
    // Large screens get a face enlarged by 20%
    private static final float scaledFaceWidth = DensityUtil.getScreenWidth() > 1080 ? faceWidth * 120.0F / 100.0F
            : faceWidth;
    /**
     * The height is enlarged only above a wider screen than the width is, so between the two
     * thresholds the face is 20% wider but not taller. For example, a width of 524 × 1.2 against a
     * height of 524 gives aspectRatio ≈ 0.83.
     */
    private static final float scaledFaceHeight = DensityUtil.getScreenWidth() > 1920 ? faceHeight * 120.0F / 100.0F
            : faceHeight;
    private static final float aspectRatio = scaledFaceHeight / scaledFaceWidth;
    /**
     * Without enlargement the density cancels out, giving 524 / 1080 ≈ 0.485. A screen 720 pixels
     * wide then gives 349, which stays under the face-width cap.
     */
    private static final float widthRatio = scaledFaceWidth / designWidth;
    /**
     * The widget takes the same share of the screen width that the face takes of the design width,
     * but never exceeds the face width itself.
     */
    private static final int widgetWidth = Math.min((int)(DensityUtil.getScreenWidth() * widthRatio), (int)scaledFaceWidth);
    /**
     * The height follows the width through aspectRatio. A width of 349 with ratio 1 gives a height
     * of 349.
     */
    private static final int widgetHeight = (int)(widgetWidth * aspectRatio);
    /**
     * The padding is added on every side of the bitmap, and every draw offset begins at it.
     */
    private static final int padding = DensityUtil.dpToPx(10.0F);
    private static String lastLocation = "";
    /**
     * updateFormats rewrites this on every build. drawFace reads it to decide whether to draw the
     * AM/PM text.
     */
    private static boolean is12Hour = false;
    private static String[] weekDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * One bitmap and its canvas are shared by all draws and instances. renderBitmap creates them
     * lazily, and recycleBitmap drops them.
     */
    private static Bitmap widgetBitmap;
    private static Canvas widgetCanvas;
    /**
     * Face size in layout units. Text offsets below are given in these units and mapped onto the
     * real background width, as width * offset / faceWidthUnits.
     */
    private static final int faceWidthUnits = DensityUtil.pxToDp(faceWidth);
    private static final int faceHeightUnits = DensityUtil.pxToDp(faceHeight);
    /**
     * This flag marks that ClockIntentFactory has been asked once. It is separate from
     * clockIntent, because a null intent must still count as loaded.
     */
    private static boolean clockIntentLoaded = false;
    private static PendingIntent clockIntent;
    /**
     * UNKOWN at start lets the first build with no cached weather trigger loadWeather. After that,
     * only a location change does.
     */
    private static WeatherState weatherState = WeatherState.UNKOWN;
    /**
     * The battery methods set this before each build. A value of 0 or less hides the percentage
     * text, but a battery image is still drawn.
     */
    public static int batteryLevel;
    /**
     * Only celsiusTag is compared: a stored unit equal to it makes formatTemp get true.
     */
    private static String celsiusTag = "C";
    private static String fahrenheitTag = "F";
    
    /**
     * Returns its argument so a caller can set and use the state in one expression.
     */
    public static WeatherState setLoadState(WeatherState state)
    {
        weatherState = state;
        return state;
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds)
    {
        
        // All refresh work is delegated to the service, and the ids passed in are not used.
        WeatherUpdateService.requestUpdate(context);
    }

  
    /**
     * Resolves a city id, either stored or looked up from the location provider, and then requests
     * its weather. While a load is running, further calls return at once.
     */
    public static void loadWeather(Context paramContext) {
      // Returning here leaves the views untouched. The running load's listeners own the next
      // update.
      if (weatherState == WeatherState.LOADDING)
            return;
      
        // The state must be set before building views. buildCurrentViews reaches updateFormats,
        // which can call loadWeather again, and the LOADDING check above is what stops that from
        // recursing.
        weatherState = WeatherState.LOADDING;
        // The returned views are discarded. This call still records the current city in
        // lastLocation and renders the shared bitmap with the loading text.
        buildCurrentViews(paramContext);
        String woeid = WeatherLocationPreference.getWoeid(WeatherPrefs.getLocation(paramContext.getContentResolver()));

        // With no stored city, the location provider is used to search for one. The search
        // listener then continues the load, so this path does not reach requestWeatherData here.
        if (TextUtils.isEmpty(woeid)) {
            if (WeatherPrefs.getLocationProvider(paramContext) == null) {
              weatherState = WeatherState.NOPROVIDER;
                buildCurrentViews(paramContext);
                // refreshViews builds again and pushes to all instances, so the no-location text
                // appears.
                refreshViews(paramContext);
                return;
            }
            
          WeatherClient localWeatherClient = WeatherManager.getInstance(paramContext).getClient();
            if (localWeatherClient == null) {
              weatherState = WeatherState.FAILED;
                // Without a client, neither a search nor a request is possible, so the state goes
                // to FAILED at once.
                pushViews(paramContext, buildCurrentViews(paramContext));
                return;
            }
            
          // A missing provider or a denied location permission leaves the state FAILED, and the
          // "no data" text is drawn.
          try {
              // The state stays LOADDING here. TertiaryCityListener receives the search result.
              localWeatherClient.searchCityByLocation(WeatherClient.createDefaultCriteria(), new TertiaryCityListener(paramContext));
                return;
            } catch (final LocationProviderNotFoundException ex) {
              weatherState = WeatherState.FAILED;
                pushViews(paramContext, buildCurrentViews(paramContext));
                return;
            } catch (final SecurityException e2) {
              weatherState = WeatherState.FAILED;
                pushViews(paramContext, buildCurrentViews(paramContext));
                return;
            }
            
        }
      // With a stored city id the search is skipped. The state stays LOADDING until setLoadState
      // changes it.
      requestWeatherData(paramContext, woeid);
    }
    
    /**
     * Requests current conditions and the forecast for the same request, each with its own
     * listener. The config always asks for imperial units, 3 results and 3 days.
     */
    private static void requestWeatherData(final Context context, final String woeid) {
      final WeatherClient client =  WeatherManager.getInstance(context).getClient();
      final WeatherConfig config = WeatherManager.getInstance(context).getConfig();
      config.ApiKey="YOUR_API_KEY";//Replace APIKey Here
        ///设置
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
      // The fields are set before this call, so both requests below use 3 results, 3 days and unit
      // system I.
      client.updateWeatherConfig(config);
        final WeatherRequest req = new WeatherRequest(woeid);
        // One request object is passed to both calls, each with its own listener.
        client.getCurrentCondition(req, new TertiaryCurrentListener(context));
        client.getForecastWeather(req, new TertiaryForecastListener(context));
    }
    
    /**
     * This and the next two methods share their names with SecondaryWeatherProvider's methods and
     * only forward.
     */
    public static void updateWidget(Context context, RemoteViews remoteViews) {
        pushViews(context, remoteViews);
    }
    
    public static void requestWeather(Context context, String woeid) {
        requestWeatherData(context, woeid);
    }
    
    /**
     * This does more than build views: it renders the shared bitmap and, through updateFormats,
     * can start a weather load.
     */
    public static RemoteViews getRemoteViews(Context context) {
        return buildCurrentViews(context);
    }
    
    /**
     * Left empty: the bitmap size is fixed at class load, so a resize does not change the drawing.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions)
    {
    }
    
    @Override
    public void onEnabled(Context context)
    {
        WeatherUpdateService.start(context);
        WidgetCounter.onWidgetEnabled(context);
    }
    
    @Override
    public void onDisabled(Context context)
    {
        // Frees the shared bitmap when the last instance goes away. The next renderBitmap makes a
        // new one.
        recycleBitmap();
        WidgetCounter.onWidgetDisabled(context);
    }
    
    /**
     * Nothing is kept per id, since every instance shows the same views.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
    }
    
    /**
     * The flag forces a weather reload as if the location had changed.
     */
    public static void updateWithBattery(Context paramContext, boolean locationChanged, int level)
    {
      // The level is stored before building, because drawBattery reads the static field during the
      // render.
      batteryLevel = level;
        // The flag goes straight to buildViews, bypassing buildCurrentViews, so lastLocation is
        // not updated on this path.
        pushViews(paramContext, buildViews(paramContext, locationChanged));
    }
    
    public static void updateBattery(Context paramContext, int level)
    {
      batteryLevel = level;
        // Unlike updateWithBattery, this path compares the stored city with lastLocation.
        pushViews(paramContext, buildCurrentViews(paramContext));
    }
    
    public static void refreshViews(Context paramContext) {
        pushViews(paramContext, buildCurrentViews(paramContext));
    }
    
    /**
     * The canvas wraps the bitmap, so both are dropped together. renderBitmap recreates both on
     * the next draw.
     */
    private static void recycleBitmap() {
        // The isRecycled check avoids recycling twice. Setting the field to null makes
        // renderBitmap allocate again.
        if ((widgetBitmap != null) && (!widgetBitmap.isRecycled())) {
            widgetBitmap.recycle() ;
            widgetBitmap = null;
        }
        if (widgetCanvas != null) {
            widgetCanvas = null;
        }
    }
    
    /**
     * The clock click intent is built once and cached even when it comes back null, so a null
     * result is not retried and the clock area then gets no click handler.
     */
    private static RemoteViews buildViews(Context paramContext, boolean locationChanged)
    {
      // Fresh RemoteViews are built on each call. Only the bitmap and the click intent are shared.
      RemoteViews localRemoteViews = new RemoteViews(paramContext.getPackageName(), R.layout.widget_main_3);
      // This must run before renderBitmap. It sets the time and date patterns and is12Hour that
      // drawFace reads, and a load it starts sets LOADDING, so the loading text is drawn.
      updateFormats(paramContext, locationChanged);

        localRemoteViews.setImageViewBitmap(R.id.widget_3, renderBitmap(paramContext));
        if (!clockIntentLoaded) {
            clockIntent = ClockIntentFactory.create(paramContext);
            clockIntentLoaded = true;
        }
        if (clockIntent != null) {
            localRemoteViews.setOnClickPendingIntent(R.id.widget_clock_3, clockIntent);
        }

        // A tap on the weather area opens SettingsActivity rather than a weather screen.
        localRemoteViews.setOnClickPendingIntent(R.id.widget_weather_3, buildSettingsIntent(paramContext));
        return localRemoteViews;
    }
    
    /**
     * Reports a location change only when the stored city id differs from the last one seen. Both
     * being empty counts as no change, and moving from a city to none counts as a change.
     */
    private static RemoteViews buildCurrentViews(Context paramContext)
    {

        boolean locationChanged = false;
        String woeid = WeatherLocationPreference.getWoeid(WeatherPrefs.getLocation(paramContext.getContentResolver()));
        if (TextUtils.isEmpty(woeid) && TextUtils.isEmpty(lastLocation)) {
            locationChanged = false;
        } else {
            if (!lastLocation.equals(woeid)) {
                // lastLocation is updated only on a change, so each change is reported once and
                // the next build sees the same id.
                lastLocation = woeid;
                locationChanged = true;
            }
        }
        return buildViews(paramContext, locationChanged);
    }
    
    private static void updateFormats(Context context, boolean locationChanged) {
        // The system 24-hour setting is read on every build, so a changed setting takes effect on
        // the next redraw.
        if (DateFormat.is24HourFormat(context)) {
            ClockFormatter.getInstance().setTimePattern("HH", "mm");
            is12Hour = false;
        } else {
            ClockFormatter.getInstance().setTimePattern("hh", "mm");
            is12Hour = true;
        }

      // For CN the date uses numeric months and English weekday names. Other countries get
      // abbreviated month names and weekdays in the default locale.
      if (Locale.getDefault().getCountry().equals("CN")) {
          ClockFormatter.getInstance().setDatePattern("MM", "dd", "yyyy");
          ClockFormatter.getInstance().setWeekPattern("EEE", Locale.ENGLISH);
        } else {
          ClockFormatter.getInstance().setDatePattern("MMM", "dd", "yyyy");
          ClockFormatter.getInstance().setWeekPattern("EEE", Locale.getDefault());
        }

        // This runs after all three patterns are set, so it sees the patterns chosen above.
        ClockFormatter.getInstance().update(context);
        // Weather is loaded on the first draw, when nothing is cached and nothing has been tried
        // yet, or whenever the location changed.
        if (((WeatherManager.getInstance(context).getCurrentWeather()) == null
         && (weatherState == WeatherState.UNKOWN)) || locationChanged)     {
            loadWeather(context);
        }
    }
    
    /**
     * The bitmap is reused across draws and sized with padding on every side. It is cleared to
     * transparent first so the previous frame does not show through.
     */
    private static Bitmap renderBitmap(Context paramContext) {
        // The bitmap is allocated once at (widgetWidth + 2 × padding) by (widgetHeight + 2 ×
        // padding). A widget of 349 with a padding of 10 gives 369 by 369.
        if (widgetBitmap == null) {
            widgetBitmap = Bitmap.createBitmap(widgetWidth + padding * 2, widgetHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }
        if (widgetCanvas == null) {
            widgetCanvas = new Canvas(widgetBitmap);
        }
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawFace(paramContext);
 
        return widgetBitmap ;
    }
    
    private static void drawFace(Context context) {
      // The country is read once per draw and decides the CN paint and date branches below.
      String country = Locale.getDefault().getCountry();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = context.getResources();
      // Every resource is decoded again on every draw. No decoded image is cached between frames.
      Bitmap bg_img = BitmapFactory.decodeResource(resources, R.drawable.widget_bg_3);
      Bitmap hour_img = BitmapFactory.decodeResource(resources, R.drawable.widget3_hour);
      Bitmap minute_img = BitmapFactory.decodeResource(resources, R.drawable.widget3_min);
      Bitmap center_img = BitmapFactory.decodeResource(resources, R.drawable.widget3_center);
      Bitmap font_img = BitmapFactory.decodeResource(resources, R.drawable.widget3_font);
      Bitmap front_img = BitmapFactory.decodeResource(resources, R.drawable.widget3_font1);

        //放大缩小
        Float m_scaleWidth = 1.0f;
      Float m_scaleHeight = 1f;
      Matrix matrix = new Matrix();
        // With both scales at 1, the matrix leaves the size unchanged, so width and height below
        // equal the decoded background size.
        matrix.postScale(m_scaleWidth, m_scaleHeight);
        // 得到新的图片
      bg_img = Bitmap.createBitmap(bg_img, 0, 0, bg_img.getWidth(), bg_img.getHeight(), matrix, true);
      int width = bg_img.getWidth();
      int height = bg_img.getHeight();
      // The background is centered in the widget area, then shifted by the padding. A widget of
      // 349 with a background of 400 gives padding + (-51) / 2 = padding - 25, because integer
      // division truncates toward zero.
      int bgX = padding + (widgetWidth - width) / 2;
      int bgY = padding + (widgetHeight - height) / 2;
      // Both hands turn around a pivot at 62% of the background width and 55% of its height.
      int handXRaw = (int)(62 * bg_img.getWidth() / 100.0f) + bgX;
      int handYRaw = (int)(55 * bg_img.getHeight() / 100.0f) + bgY;
      // Each hand stands upright with its bottom edge at the pivot, the hour hand 2 scaled units
      // above it and the minute hand 1 unit below it.
      int hourHandX = handXRaw - hour_img.getWidth() / 2;
      int hourHandY = handYRaw - hour_img.getHeight() - DensityUtil.dpToPx(2);
      int minuteHandX = handXRaw - minute_img.getWidth() / 2;
      int minuteHandY = handYRaw - minute_img.getHeight() + DensityUtil.dpToPx(1);

        //第一步 绘背图
        widgetCanvas.drawBitmap(bg_img, bgX, bgY, paint);
        // The font overlay is centered on the background using its own size.
        int font_x = bgX + (width - font_img.getWidth()) / 2;
        int font_y = bgY + (height - font_img.getHeight()) / 2;
      widgetCanvas.drawBitmap(font_img, font_x, font_y, paint);
      // The overlay is placed at 85% of the width and 42% of the height, the same spot where
      // drawBattery later draws the battery image.
      int iconX = bgX + (int)(85 * width / 100.0f);
      int iconY = bgY + (int)(42 * height / 100.0f);
        widgetCanvas.drawBitmap(front_img, iconX, iconY, paint);
        
        //绘制时钟
        String amPm = ClockFormatter.getInstance().getAmPm();//上下午
        String timeHourStr = ClockFormatter.getInstance().getHour();//时
        String timeMinuteStr = ClockFormatter.getInstance().getMinute();//分
      String dateMonth = ClockFormatter.getInstance().getMonth();
      String dateDay = ClockFormatter.getInstance().getDay();
      String dateYear = ClockFormatter.getInstance().getYear();
        String dateWeek = ClockFormatter.getInstance().getWeekday();

        String endStr = "";
        // One Rect serves every text block. Each getTextBounds call overwrites it before its
        // height is used.
        Rect textRect= new Rect();
        
        // Hour and minute must be digit strings, or parseInt throws NumberFormatException. The
        // minute hand turns 6° per minute, and the hour hand turns 30° per hour plus 0.5° per
        // minute. For example, 15:40 gives 240° and 3*30 + 20 = 110°. Integer division truncates,
        // so 7 minutes adds 3° rather than 3.5°. Hour 12 gives 360°, which is the same as 0°.
        if ((!TextUtils.isEmpty(timeHourStr)) && (!TextUtils.isEmpty(timeMinuteStr))) {
            int minute_rotate = Integer.parseInt(timeMinuteStr) * 360 / 60;
            int hour_rotate = 0;
            // Hours above 12 wrap onto the 12-hour dial, so 23:30 gives 11 × 30 + 30 × 30 / 60 =
            // 345°.
            if (Integer.parseInt(timeHourStr) > 12) {
                hour_rotate = (Integer.parseInt(timeHourStr) - 12) * 360 / 12 + Integer.parseInt(timeMinuteStr) * 30 / 60;
            } else {
                hour_rotate = Integer.parseInt(timeHourStr) * 360 / 12 + Integer.parseInt(timeMinuteStr) * 30 / 60;
            }

          // The hour hand is drawn first, so the minute hand lies on top of it.
          drawRotatedBitmap(widgetCanvas, hour_img, hourHandX, hourHandY, handXRaw, handYRaw, paint, hour_rotate);
          drawRotatedBitmap(widgetCanvas, minute_img, minuteHandX, minuteHandY, handXRaw, handYRaw, paint, minute_rotate);
        }
      // The center cap is drawn after the hands so it covers where they meet.
      widgetCanvas.drawBitmap(center_img, handXRaw - center_img.getWidth() / 2, handYRaw - center_img.getHeight() / 2, paint);
        
        //绘制时间
        if (is12Hour && (!TextUtils.isEmpty(amPm))) {
            endStr = amPm.toUpperCase();
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.pm_font_type_3)));
          // For CN the paint is replaced, so the custom typeface set just above is dropped and the
          // default font is used. The same pattern recurs for each text block below.
          if (country.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.pm_font_color_3));
            paint.getTextBounds(endStr, 0, endStr.length(), textRect);
            // The offset is in face units, e.g. 161 of faceWidthUnits. Adding the text height
            // moves the baseline down so the top of the text sits near the target point.
            int am_baseline_x = bgX + width * 161 / faceWidthUnits + DensityUtil.dpToPx(1);
          int am_baseline_y = bgY+height * 353 / faceHeightUnits + textRect.height() + DensityUtil.dpToPx(2);
            widgetCanvas.drawText(endStr, am_baseline_x, am_baseline_y, paint);
        }
        
      // The date is drawn only when month, day and year are all non-empty. CN shows
      // month.day.year, and other locales show year day month.
      if ((!TextUtils.isEmpty(dateMonth)) && (!TextUtils.isEmpty(dateDay))) {
            // The year is also required. A missing year skips the whole date line, even when month
            // and day exist.
            if (!TextUtils.isEmpty(dateYear)) {
              if (country.equals("CN")) {
                endStr = dateMonth + "." + dateDay + "." + dateYear;
              // For CN the paint is replaced and no typeface is set, so the date uses the default
              // font.
              paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            } else {
              endStr = dateYear+" "+dateDay+" "+dateMonth;
                    // For other countries the paint from the AM/PM block is reused. Align, size
                    // and color are reset below, and the typeface is replaced here.
                    paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type_3)));
            }
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3));
                paint.setColor(context.getResources().getColor(R.color.date_font_color_3));
                paint.getTextBounds(endStr, 0, endStr.length(), textRect);

          // Date and weekday share the x offset of 50 units. The weekday sits lower, at 192 units
          // against 125.
          int date_baseline_x = bgX+width * 50 / faceWidthUnits + DensityUtil.dpToPx(1);
          int date_baseline_y = bgY+height * 125 / faceHeightUnits + textRect.height() + DensityUtil.dpToPx(1);
              widgetCanvas.drawText(endStr, date_baseline_x, date_baseline_y, paint);
            }
        }
        
        if (!TextUtils.isEmpty(dateWeek)) {
            // The weekday text is the name of a string resource
            try {
                final R.string r = new R.string();
                // This looks up a field of R.string named by the weekday text. If no field
                // matches, NoSuchFieldException is logged and the raw text is drawn unchanged.
                Field field = R.string.class.getField(dateWeek);
                // The field is static, so the instance passed to getInt does not affect the value
                // read.
                int id = field.getInt(r);

                dateWeek = context.getResources().getString(id);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.week_font_type_3)));
          if (country.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.week_font_color_3));
            paint.getTextBounds(dateWeek, 0, dateWeek.length(), textRect);
          int week_baseline_x = bgX+width * 50 / faceWidthUnits + DensityUtil.dpToPx(1);
          int week_baseline_y = bgY+height * 192 / faceHeightUnits + textRect.height() + DensityUtil.dpToPx(1);
            widgetCanvas.drawText(dateWeek, week_baseline_x, week_baseline_y, paint);
        }
        
        //绘制电池
      drawBattery(context);
        //绘制天气图标和温度
        final CurrentWeather cw = WeatherManager.getInstance(context).getCurrentWeather();
        // The weather icon is shrunk to 60% and placed at 10% of the width and 50% of the height.
        // The temperature is cut toward zero by the int cast, so 21.9 becomes 21 and -3.7 becomes
        // -3.
        if (cw != null) {
          // The icon resource is chosen from both the condition and the weather id.
          final int weather_img = WeatherIconMapper.getIconRes(cw.weather.currentCondition.getCondition(), cw.weather.currentCondition.getWeatherId());
          Bitmap weather_icon = BitmapFactory.decodeResource(resources, weather_img);

            int icon_width = weather_icon.getWidth();
            int icon_height = weather_icon.getHeight();
            float m_scaleWidthWeather = 0.6f;
            float m_scaleHeightWeather = 0.6f;
            Matrix matrix_weather = new Matrix();
            matrix_weather.postScale(m_scaleWidthWeather, m_scaleHeightWeather);
            // 得到新的图片
          weather_icon = Bitmap.createBitmap(weather_icon, 0, 0, icon_width, icon_height, matrix_weather, true);
            widgetCanvas.drawBitmap(weather_icon, bgX+(int)(width * 10 / 100.0f), bgY+(int)(height * 50 / 100.0f), paint);

            //温度
          final String temp_tag = WeatherPrefs.getTempUnit(context.getContentResolver());
          WeatherPrefs.getLocation(context.getContentResolver());
          String temp_str = WeatherPrefs.formatTemp((int) (cw.weather.temperature.getTemp()), temp_tag.equals(celsiusTag)) + "\u00b0" + temp_tag;

            // The string always holds at least the degree sign and unit, so this block always runs
            // when weather is cached.
            if (!TextUtils.isEmpty(temp_str)) {
                paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.temp_font_type_3)));
              if (country.equals("CN")) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size_3));
                paint.setColor(context.getResources().getColor(R.color.temp_font_color_3));
                paint.getTextBounds(temp_str, 0, temp_str.length(), textRect);
              // The temperature shares the weekday's baseline height of 192 units and sits further
              // right, at 151 units.
              int temp_baseline_x = bgX+width * 151 / faceWidthUnits + DensityUtil.dpToPx(1);
              int temp_baseline_y = bgY+height * 192 / faceHeightUnits + textRect.height() + DensityUtil.dpToPx(1);
                widgetCanvas.drawText(temp_str, temp_baseline_x, temp_baseline_y, paint);
            }

        } else {
            String load_string = "";
            // This branch has no CN paint swap, so the custom loading typeface applies in every
            // country.
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.loading_font_type_3)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.loading_font_color_3));

          // In the SUCESSED state with no cached weather, no branch matches and an empty string is
          // drawn.
          if ((weatherState == WeatherState.FAILED) || (weatherState == WeatherState.UNKOWN)) {
                load_string = context.getResources().getString(R.string.weather_no_data_1);
          } else if (weatherState == WeatherState.LOADDING) {
                load_string = context.getResources().getString(R.string.text_loading);
          } else if (weatherState == WeatherState.NOPROVIDER) {
                load_string = context.getResources().getString(R.string.weather_no_location);
            }
            // The bounds of an empty string still give a height, so the baseline below always
            // comes out to a number.
            paint.getTextBounds(load_string, 0, load_string.length(), textRect);
          int temp_baseline_x = bgX+width * 151 / faceWidthUnits + DensityUtil.dpToPx(1);
          int temp_baseline_y = bgY+height * 192 / faceHeightUnits + textRect.height() + DensityUtil.dpToPx(1);
            widgetCanvas.drawText(load_string, temp_baseline_x, temp_baseline_y, paint);


        }
    }

  /**
   * Draws onto the shared canvas, so renderBitmap must have created it first. The background is
   * decoded here only to get the same origin and size that drawFace uses.
   */
  public static void drawBattery(Context context) {
    // As in drawFace, CN replaces the paint and drops the battery typeface.
    String country = Locale.getDefault().getCountry();

    Resources resources = context.getResources();
    Bitmap bg_img = BitmapFactory.decodeResource(resources, R.drawable.widget_bg_3);
    //放大缩小
    Float m_scaleWidth = 1.0f;
    Float m_scaleHeight = 1f;
    Matrix matrix = new Matrix();
    matrix.postScale(m_scaleWidth, m_scaleHeight);
    // 得到新的图片
    bg_img = Bitmap.createBitmap(bg_img, 0, 0, bg_img.getWidth(), bg_img.getHeight(), matrix, true);

    // All ten images are decoded and copied on each call, though the range checks below draw at
    // most one.
    Bitmap battery0_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_10);
    Bitmap battery1_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_20);
    Bitmap battery2_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_30);
    Bitmap battery3_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_40);
    Bitmap battery4_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_50);
    Bitmap battery5_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_60);
    Bitmap battery6_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_70);
    Bitmap battery7_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_80);
    Bitmap battery8_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_90);
    //满电
    Bitmap battery9_img = BitmapFactory.decodeResource(resources, R.drawable.battery3_100);

    //电量
    battery0_img = Bitmap.createBitmap(battery0_img, 0, 0, battery0_img.getWidth(), battery0_img.getHeight(), matrix, true);
    battery1_img = Bitmap.createBitmap(battery1_img, 0, 0, battery1_img.getWidth(), battery1_img.getHeight(), matrix, true);
    battery2_img = Bitmap.createBitmap(battery2_img, 0, 0, battery2_img.getWidth(), battery2_img.getHeight(), matrix, true);
    battery3_img = Bitmap.createBitmap(battery3_img, 0, 0, battery3_img.getWidth(), battery3_img.getHeight(), matrix, true);

    battery4_img = Bitmap.createBitmap(battery4_img, 0, 0, battery4_img.getWidth(), battery4_img.getHeight(), matrix, true);
    battery5_img = Bitmap.createBitmap(battery5_img, 0, 0, battery5_img.getWidth(), battery5_img.getHeight(), matrix, true);
    battery6_img = Bitmap.createBitmap(battery6_img, 0, 0, battery6_img.getWidth(), battery6_img.getHeight(), matrix, true);
    battery7_img = Bitmap.createBitmap(battery7_img, 0, 0, battery7_img.getWidth(), battery7_img.getHeight(), matrix, true);
    battery8_img = Bitmap.createBitmap(battery8_img, 0, 0, battery8_img.getWidth(), battery8_img.getHeight(), matrix, true);
    battery9_img = Bitmap.createBitmap(battery9_img, 0, 0, battery9_img.getWidth(), battery9_img.getHeight(), matrix, true);

    int width = bg_img.getWidth();
    int height = bg_img.getHeight();
    // This uses the same origin formula as bgX and bgY in drawFace, so battery offsets line up
    // with the face.
    int x = padding + (widgetWidth - width) / 2;
    int y = padding + (widgetHeight - height) / 2;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Rect textRect = new Rect();
    //绘制电量
    if (batteryLevel > 0) {
      String battery_info = batteryLevel + "%";
      paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.battery_font_type_3)));
      if (country.equals("CN")) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      }
      // CENTER alignment makes b_x the middle of the text. Every other text block uses LEFT.
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size_3));
      paint.setColor(context.getResources().getColor(R.color.battery_font_color_3));
      paint.getTextBounds(battery_info, 0, battery_info.length(), textRect);
      // The position is at 419 and 138 face units, plus 10 and 5 dp. The text height is added so
      // its top sits near the target.
      int b_x = x + width * 419 / faceWidthUnits + DensityUtil.dpToPx(10);
      int b_y = y + height * 138 / faceHeightUnits + textRect.height() + DensityUtil.dpToPx(5);
      // The percentage is tilted 30° about its own anchor. drawRotatedText rotates back
      // afterwards, so the images below are drawn upright.
      drawRotatedText(widgetCanvas, battery_info, b_x, b_y, paint, 30.0f);

    }

    // Each image covers a 10-point band with the upper bound included, so 45 uses the _50 image.
    // Levels of 10 or below, including 0 and negatives, use the first image, and levels above 100
    // draw no image. The image is drawn at the same 85%/42% spot as the overlay in drawFace.
    if (batteryLevel <= 10) {
      widgetCanvas.drawBitmap(battery0_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 10 && batteryLevel <= 20) {
      widgetCanvas.drawBitmap(battery1_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 20 && batteryLevel <= 30) {
      widgetCanvas.drawBitmap(battery2_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 30 && batteryLevel <= 40) {
      widgetCanvas.drawBitmap(battery3_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 40 && batteryLevel <= 50) {
      widgetCanvas.drawBitmap(battery4_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 50 && batteryLevel <= 60) {
      widgetCanvas.drawBitmap(battery5_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 60 && batteryLevel <= 70) {
      widgetCanvas.drawBitmap(battery6_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 70 && batteryLevel <= 80) {
      widgetCanvas.drawBitmap(battery7_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 80 && batteryLevel <= 90) {
      widgetCanvas.drawBitmap(battery8_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }
    if (batteryLevel > 90 && batteryLevel <= 100) {
      widgetCanvas.drawBitmap(battery9_img, x + width * 85 / 100.0f, y + (int) (height * 42 / 100.0f), paint);
    }

  }
    /**
     * Updates every placed instance of this provider with the same views.
     */
    private static void pushViews(Context paramContext, RemoteViews paramRemoteViews)
    {
        AppWidgetManager.getInstance(paramContext).updateAppWidget(new ComponentName(paramContext, TertiaryWeatherProvider.class), paramRemoteViews);
    }
    
    private static PendingIntent buildSettingsIntent(Context paramContext)
    {
        // Request code 0 and no flags, so all widgets share one intent that opens the settings
        // screen.
        return PendingIntent.getActivity(paramContext, 0, new Intent(paramContext, SettingsActivity.class), 0);
    }
    
    /**
     * Rotates the canvas about the text anchor, draws, and then rotates back so later drawing is
     * not tilted. An angle of 0 skips both rotations.
     */
    static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float angle)
    {
        if (angle != 0.0F) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0.0F) {
            canvas.rotate(-angle, x, y);
        }
    }
    
    /**
     * The rotation is about the given pivot rather than the bitmap's own origin, so a hand turns
     * around the dial center. The reverse rotation afterwards keeps the angle from carrying into
     * later draws.
     */
    static void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, float x, float y, float pivotX, float pivotY, Paint paint, float angle)
    {
        // Every caller passes widgetCanvas, so this save and restore bracket the rotation on the
        // same canvas.
        widgetCanvas.save();
        if (angle != 0.0F) {
            canvas.rotate(angle, pivotX, pivotY);
        }
        canvas.drawBitmap(bitmap, x, y, paint);
        if (angle != 0.0F) {
            canvas.rotate(-angle, pivotX, pivotY);
        }
        widgetCanvas.restore();
    }
    
    /**
     * This enum is separate from SecondaryWeatherProvider.WeatherState. The constants match, but
     * the types differ, so a state from one provider cannot be passed to the other.
     */
    public static enum WeatherState
    {
        UNKOWN,LOADDING,SUCESSED,FAILED,NOPROVIDER;
    }
}
