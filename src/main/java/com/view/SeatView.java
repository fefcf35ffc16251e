/*
 * Draws a cinema seat map on a canvas and turns touch gestures into panning, pinch zoom and seat
 * picking. setSeatList must run before anything is drawn: it derives the grid size from the
 * largest seat X and Y, fits the icons to the screen width and sizes a thumbnail at a third of
 * that width, and until then onDraw returns early. The shared fields xOffset, yOffset, imgSize and
 * cellSize drive every draw helper and the hit test in getClickPoint, so drawing and touching use
 * one coordinate system. The touch handlers count fingers in mode: two fingers rescale the icons
 * through initViewParam, one finger pans within clamped bounds, and a tap that stays on one seat
 * toggles it, rewrites its Status and notifies the callback.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.base.BaseApplication;
import com.cinema.activity.R;
import com.cinema.entity.Seat;
import com.utils.DisplayMetricsUtils;
import com.utils.T;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lint checks are silenced because onDraw allocates Paint, Rect and Path objects each frame,
 * FloatMath supplies the pinch distance and onTouchEvent consumes taps itself.
 */
@SuppressLint({ "DrawAllocation", "FloatMath", "ClickableViewAccessibility" })
public class SeatView extends View {

	/** 座位列表 */
	private List<Seat> seatList = new ArrayList<Seat>();

	/** 座位排号名称列表 */
	private List<String> seatRowList = new ArrayList<String>();

	// Shared by drawScreen and drawXYCoordinateLine; drawScreen sets its typeface and runs first
	// in onDraw, so the row labels drawn afterwards use that typeface too.
	private Paint paint = new Paint();

	// 座位行数和列数
	private int rowNum = 0;
	// Each is one more than the largest Y or X found by initRowAndColumn; while either is zero
	// onDraw draws nothing.
	private int columnNum = 0;

	// 选定座位最大数目(包括情侣座)
	private int seatSelectedNumMax = 4;

	// Full-resolution icons decoded once in init; every scaled copy is made from these, so
	// repeated zooming never rescales an already scaled bitmap.
	private Bitmap SEAT_SELECTED;// 已选择座位图标
	private Bitmap SEAT_SELECTABLE;// 可选的座位图标
	private Bitmap SEAT_LOVERS; // 情侣座图标
	private Bitmap SEAT_SOLD;// 已售座位(不可选)的图标
	private Bitmap SEAT_NONE;// 空位(没位置)的图标
	private Bitmap SEAT_ROWNO_BG;// 排号背景图标
	private Bitmap SCREEN_BG;// 屏幕图标

	// Copies scaled to imgSize, rebuilt by initSeatBitmap on every zoom step; drawSeat draws only
	// these.
	private Bitmap seat_selected;// 已选择座位图标
	private Bitmap seat_selectable;// 可选的座位图标
	private Bitmap seat_lovers; // 情侣座图标
	private Bitmap seat_sold;// 已售座位(不可选)的图标
	private Bitmap seat_none;// 空位(没位置)的图标
	private Bitmap seat_rowno_bg;// 排号背景图标

	// Copies scaled to imgSizeThumbnail for the overview map, rebuilt on each initViewParam call
	// although their size only changes in setSeatList.
	private Bitmap THUMBNAIL_SEAT_SELECTABLE;// 可选的座位图标
	private Bitmap THUMBNAIL_SEAT_LOVERS; // 情侣座图标
	private Bitmap THUMBNAIL_SEAT_SOLD;// 已售座位(不可选)的图标
	private Bitmap THUMBNAIL_SEAT_SELECTED;// 已选择座位图标
	private Bitmap THUMBNAIL_SEAT_NONE;// 空位(没位置)的图标

	// 屏幕宽度和高度
	private float SCREEN_WIDTH;
	private float SCREEN_HEIGHT;
	// Set to the display width in init; drawScreenThumbnailArea treats it as the visible width
	// when sizing the viewport box.
	private float SCREEN_ORINGINAL_WIDTH;
	private float SCREEN_ORINGINAL_HEIGHT;
	// Margins in dp converted to pixels once in init: XOFFSET sits left and right of the grid,
	// YOFFSET above and below it; at density 3 they become 75 and 45.
	private int XOFFSET = 25;
	private int YOFFSET = 15;

	// Pixel size of the whole map at the current zoom, recomputed in initViewParam; onDraw paints
	// a faint background of this size.
	private float viewWidth = 0;
	private float viewHeight = 0;

	private PickUpSeatCallBack pickUpSeatCallBack;

	private int thumbnailWidth = 0;
	private int thumbnailHeight = 0;

	// The thumbnail base width is the screen width divided by this, so 1080 px gives 360.
	private final int THUMBNAIL_RATIO = 3; // 缩略图的缩放比例

	// Milliseconds after a finger lift before dealWithUp hides the thumbnail again.
	private int thumbnailShowTime = 3000; // 缩略图显示的时长

	private boolean thumbnailShowAble = false; // 缩略图是否显示,默认不显示

	private float imgSizeThumbnail = 0; // 缩略图的图标的尺寸
	private float cellSizeThumbnail = 0; // 缩略图的单元的尺寸

	// Full-size icon divided by thumbnail icon; dividing a full-size distance by it maps that
	// distance into the thumbnail, as the margin and viewport maths do.
	private float imgSizeThumbnailRatio = 0; // 缩略图的图标与原始图标的比例

	// Pan offsets in pixels added to every map position and subtracted in hit testing; the clamps
	// keep them at zero or below.
	private float xOffset;
	private float yOffset;

	// Icon size fitted by setSeatList; text scaling and the thumbnail viewport use it as the
	// unzoomed baseline.
	private float imgSizeOriginal = 0;
	private float imgSize = 0; // 图标尺寸
	private float cellSize = 0; // 单元格尺寸
	private float imgSizeMax = 36;
	private float imgSizeMin = 18;
	// Each side of an icon gets this fraction of its size as padding, so a cell is 1.5 icons wide;
	// an icon of 54 gets a cell of 81 and starts 13.5 px into it.
	private float imgSpacingRate = 0.25f; // 图标间距比例

	// Amount added to imgSize by the next initViewParam call; a pinch sets it from the change in
	// finger distance and a tap zoom sets it to the gap up to imgSizeMax.
	private float zoomLevel = 0; // 缩放的级别
	// Pinch total kept between 0 and imgSizeMax by zoomInOrOutSeatView; drawing reads imgSize, not
	// this.
	private float totalZoomLevel = 0; // 累计的缩放级别
	private float defaultZoomLevel = 0;

	private int rowNoLineWidth = 20;
	private int rowNoLineHeitht = 0;
	private int rowNoLineOffset = 0;

	private String hallScreenName = "1号厅屏幕";
	private float hallScreenWidth = 0;
	private float hallScreenHeight = 30;
	private float hallScreenHeightOriginal = 26;

	private float hallScreenXOffset = 26;
	private float hallScreenTextSize = 14;
	private float hallScreenTextOffset = 1;

	private final String midLineText = "银幕中央";
	// Column index of the dashed centre line, from integer division in initRowAndColumn: 9 columns
	// give 4, 10 give 5, and a single column gives 0, which hides the line.
	private float midLineOfSeat = 0;
	// Height of the band between the screen bar and the first row that holds the centre-line
	// label; every seat row is pushed down by it.
	private int midLineTextOffset = 16;
	private float midLineTextSize = 12;
	private float midLineTextSizeMax = 15;

	// True from setSeatList until the next onDraw finishes; meanwhile drawSeat adds status 99
	// seats to the fresh selected list, so preselected seats show up in getMySeatList.
	private boolean reseting;

	// oldDist is replaced after each zoom step, so every move applies only the change since the
	// previous move.
	private float oldDist;
	private float newDist;

	private float xOriginal;
	private float yOriginal;
	// Seat under the finger at down and at up; the same seat in both means a tap on it.
	private Seat oldClick;
	private Seat newClick;

	private boolean canTouch = true;

	// Finger count kept by the handlers: 1 after down, one more per extra pointer, one less per
	// pointer lift, 0 after the last lift.
	private int mode = 0;// 初始状态

	// Set when one of several fingers lifts, so the next move rebases the pan on the finger still
	// down instead of jumping.
	private boolean shouldAdjustAfterPointerUp = false;
	private boolean canSelect = false; // 是否可以进行选择,即选中一个座位实际有效

	private float x1, x2, y1, y2; // 两点的坐标,用于多点事件

	/** 被选中的座位 */
	private List<Seat> seatSelectedList;

	// Stored by onDraw for the draw helpers and only meaningful during a draw pass.
	private Canvas canvas;

	private Context context;

	// Both constructors run init so pixel sizes and icons exist before setSeatList is called.
	public SeatView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SeatView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();
	}

	// Converts every dp constant to pixels by multiplying by density; it must run only once per
	// view or the sizes would be multiplied again.
	private void init() {
		seatSelectedList = new ArrayList<Seat>();

		SCREEN_WIDTH = DisplayMetricsUtils.getWidth();
		SCREEN_HEIGHT = DisplayMetricsUtils.getHeight();

		XOFFSET = (int) (XOFFSET * DisplayMetricsUtils.getDensity());
		YOFFSET = (int) (YOFFSET * DisplayMetricsUtils.getDensity());
		imgSizeMin = imgSizeMin * DisplayMetricsUtils.getDensity();
		imgSizeMax = imgSizeMax * DisplayMetricsUtils.getDensity();
		rowNoLineWidth = (int) (rowNoLineWidth * DisplayMetricsUtils
				.getDensity());

		rowNoLineOffset = (int) (rowNoLineOffset * DisplayMetricsUtils
				.getDensity());
		midLineTextOffset = (int) (midLineTextOffset * DisplayMetricsUtils
				.getDensity());
		midLineTextSize = midLineTextSize * DisplayMetricsUtils.getDensity();
		midLineTextSizeMax = midLineTextSizeMax
				* DisplayMetricsUtils.getDensity();
		hallScreenXOffset = hallScreenXOffset
				* DisplayMetricsUtils.getDensity();
		// Centres the screen bar: a 1080 px screen with a 78 px margin gives a width of 924.
		hallScreenWidth = SCREEN_WIDTH - 2 * hallScreenXOffset; // 居中
		hallScreenHeight = hallScreenHeight * DisplayMetricsUtils.getDensity();
		hallScreenHeightOriginal = hallScreenHeightOriginal
				* DisplayMetricsUtils.getDensity();
		hallScreenTextSize = hallScreenTextSize
				* DisplayMetricsUtils.getDensity();
		hallScreenTextOffset = hallScreenTextOffset
				* DisplayMetricsUtils.getDensity();

		SCREEN_ORINGINAL_WIDTH = SCREEN_WIDTH;

		SEAT_SELECTED = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_seat_selected);
		SEAT_SELECTABLE = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_seat_selectable);
		SEAT_LOVERS = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_seat_lovers);
		SEAT_NONE = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_seat_none);
		SEAT_SOLD = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_seat_unselectable);
		SEAT_ROWNO_BG = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_seat_rownum);
		SCREEN_BG = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_screen);
	}

	// The callback is invoked once for each seat whose Status a tap changes, including every
	// partner of a lovers seat.
	public void setPickUpSeatCallBack(PickUpSeatCallBack pickUpSeatCallBack) {
		this.pickUpSeatCallBack = pickUpSeatCallBack;
	}

	/**
	 * 设置屏幕的名称
	 * 
	 * @param name
	 */
	public void setScreenName(String name) {
		// Read on the next draw; this setter does not trigger a redraw itself.
		this.hallScreenName = name;
	}

	/**
	 * seatview的触摸功能
	 * 
	 * @param canTouch
	 */
	public void setCanTouch(boolean canTouch) {
		// When false onTouchEvent still returns true, so touches are consumed without panning,
		// zooming or picking.
		this.canTouch = canTouch;
	}

	public void setSeatSelectedNumMax(int num) {
		this.seatSelectedNumMax = num;
	}

	/** 设置座位信息 需要参数座位列表、座位排号列表 */
	public void setSeatList(List<Seat> seatList, List<String> seatRowNoList) {
		// Marks a new data set so the next onDraw collects status 99 seats into the empty list
		// created below.
		if (!reseting) {
			reseting = true;
		}
		// The list is kept by reference and taps rewrite the Status of its seats directly.
		this.seatList = seatList;
		this.seatRowList = seatRowNoList;
		seatSelectedList = new ArrayList<Seat>();
		// The list must not be empty, since Collections.max throws NoSuchElementException on an
		// empty collection.
		initRowAndColumn(seatList);

		// Fits all columns into the screen width and clamps to the icon limits: 1080 px, XOFFSET
		// 75 and 20 columns give 930/30 = 31, raised to the minimum of 54 at density 3.
		imgSize = (SCREEN_WIDTH - XOFFSET * 2)
				/ (columnNum * (1 + 2 * imgSpacingRate));
		imgSize = (imgSize < imgSizeMin) ? imgSizeMin : (imgSize > imgSizeMax) ? imgSizeMax
				: imgSize;
		imgSizeOriginal = imgSize;

		cellSize = imgSize * (1 + 2 * imgSpacingRate);

		// Half the gap between the side margin and the row strip, or 5 dp when that is zero or
		// less; at density 3, (75 - 60)/2 = 7.
		rowNoLineOffset = (XOFFSET - rowNoLineWidth) / 2;
		rowNoLineOffset = (rowNoLineOffset <= 0) ? Math.round(5 * DisplayMetricsUtils
				.getDensity())
				: rowNoLineOffset;

		defaultZoomLevel = imgSizeOriginal;

		// With 1080 px and 20 columns the thumbnail icon is 360/30 = 12 and its cell 18; a 54 px
		// icon gives a ratio of 4.5, so margins add 150/4.5 = 33 and the width becomes 393.
		thumbnailWidth = (int) (SCREEN_WIDTH / THUMBNAIL_RATIO);
		imgSizeThumbnail = thumbnailWidth
				/ (columnNum * (1 + 2 * imgSpacingRate));
		cellSizeThumbnail = imgSizeThumbnail * (1 + 2 * imgSpacingRate);

		imgSizeThumbnailRatio = imgSizeOriginal / imgSizeThumbnail;
		thumbnailWidth = (int) (thumbnailWidth + XOFFSET * 2
				/ imgSizeThumbnailRatio);
		thumbnailHeight = (int) (cellSizeThumbnail * rowNum + YOFFSET * 2
				/ imgSizeThumbnailRatio);
		// initViewParam adds the current zoomLevel to the fitted size, zero on first load, then
		// clamps and builds the scaled icons.
		initViewParam();
		invalidate();
	}

	// Largest X and Y plus one, so coordinates are zero-based and gaps still count as cells: seats
	// with X from 0 to 9 give 10 columns.
	private void initRowAndColumn(List<Seat> seatInfos) {
		SeatXCoordComparator seatXCoordComparator = new SeatXCoordComparator();
		Seat maxseatX = Collections.max(seatInfos, seatXCoordComparator);
		if (maxseatX != null) {
			columnNum = maxseatX.X + 1;
		}
		SeatYCoordComparator seatYCoordComparator = new SeatYCoordComparator();
		Seat maxseatY = Collections.max(seatInfos, seatYCoordComparator);
		if (maxseatY != null) {
			rowNum = maxseatY.Y + 1;
		}
		midLineOfSeat = columnNum / 2;
	}

	// Applies zoomLevel, clamps imgSize, then recomputes cell and map size and rebuilds both icon
	// sets; 54 plus a zoomLevel of 5 gives 59 and a cell of 88.5.
	private void initViewParam() {
		imgSize += zoomLevel;
		if (imgSize <= imgSizeMin)
			imgSize = imgSizeMin;
		else if (imgSize >= imgSizeMax)
			imgSize = imgSizeMax;
		cellSize = imgSize * (1 + 2 * imgSpacingRate);
		viewWidth = cellSize * columnNum + XOFFSET * 2;
		// Height covers the rows, both vertical margins, the screen bar and the label band.
		viewHeight = cellSize * rowNum + YOFFSET * 2 + hallScreenHeight
				+ midLineTextOffset;
		initSeatBitmap();
		initThumbnailSeatBitmap();
	}

	/** 根据缩放比例初始化图标 */
	private void initSeatBitmap() {
		// The cast truncates, so an imgSize of 58.7 draws 58 px icons while the cell positions
		// keep 58.7.
		seat_selected = Bitmap.createScaledBitmap(SEAT_SELECTED, (int) imgSize,
				(int) imgSize, true);
		seat_selectable = Bitmap.createScaledBitmap(SEAT_SELECTABLE,
				(int) imgSize, (int) imgSize, true);
		seat_lovers = Bitmap.createScaledBitmap(SEAT_LOVERS, (int) imgSize,
				(int) imgSize, true);
		seat_sold = Bitmap.createScaledBitmap(SEAT_SOLD, (int) imgSize,
				(int) imgSize, true);
		seat_none = Bitmap.createScaledBitmap(SEAT_NONE, (int) imgSize,
				(int) imgSize, true);
	}

	/** 初始化缩略图位图信息 */
	private void initThumbnailSeatBitmap() {
		THUMBNAIL_SEAT_SELECTED = Bitmap.createScaledBitmap(SEAT_SELECTED,
				(int) imgSizeThumbnail, (int) imgSizeThumbnail, true);
		THUMBNAIL_SEAT_SELECTABLE = Bitmap.createScaledBitmap(SEAT_SELECTABLE,
				(int) imgSizeThumbnail, (int) imgSizeThumbnail, true);
		THUMBNAIL_SEAT_LOVERS = Bitmap.createScaledBitmap(SEAT_LOVERS,
				(int) imgSizeThumbnail, (int) imgSizeThumbnail, true);
		THUMBNAIL_SEAT_NONE = Bitmap.createScaledBitmap(SEAT_NONE,
				(int) imgSizeThumbnail, (int) imgSizeThumbnail, true);
		THUMBNAIL_SEAT_SOLD = Bitmap.createScaledBitmap(SEAT_SOLD,
				(int) imgSizeThumbnail, (int) imgSizeThumbnail, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		SCREEN_ORINGINAL_HEIGHT = getHeight();
	}

	// Seats are drawn first, then the screen bar and the row strip over them, so panned seats
	// slide under both; the thumbnail goes last, in the top-left corner.
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		// Clearing the flag here means a draw before any data still ends the collection window.
		if (rowNum == 0 || columnNum == 0) {
			// The data is not inited , so not need to draw seatview
			reseting = false;
			return;
		}

		rowNoLineHeitht = Math.round(getHeight() - YOFFSET * 2);

		// 整座位图的底图
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		// Alpha 10 of 255 gives a barely visible white background behind the map.
		paint.setAlpha(10);

		Rect re = new Rect(0, 0, (int) viewWidth, (int) viewHeight);
		canvas.drawRect(re, paint);

		if (midLineOfSeat > 0) {
			// 绘制座位中线信息
			drawSeatTitle();
			drawImaginaryLine();
		}
		// 绘制座位信息
		drawSeat();
		// 绘制屏幕
		drawScreen();
		// 绘制横纵坐标轴
		drawXYCoordinateLine();
		if (thumbnailShowAble) {
			// 绘制缩略图的背景
			drawThumbnailRect();
			// 绘制缩略图的座位
			drawSeatThumbnail();
			// 绘制缩略图的屏幕可视区域
			drawScreenThumbnailArea();
			if (midLineOfSeat > 0) {
				// 绘制缩略图的虚拟线
				drawThumbnailImaginaryLine();
			}
		}

		// Ends the collection window, so preselected seats are gathered once per setSeatList.
		reseting = false;
	}

	/** 绘制座位图信息 */
	private void drawSeat() {
		// Status 1 draws as a lovers seat when GroupSeats is non-empty, otherwise as selectable;
		// 99 draws as selected and any other value as sold.
		for (Seat seat : seatList) {
			Bitmap targetBitmap = null;
			// 空座位
			if (seat.Status == 1) {
				// 情侣座
				if (seat.GroupSeats != null && seat.GroupSeats.size() > 0) {
					targetBitmap = seat_lovers;
				} else {
					targetBitmap = seat_selectable;
				}
			} else {
				// 已选座位
				if (seat.Status == 99) {
					targetBitmap = seat_selected;
					if (reseting) {
						seatSelectedList.add(seat);
					}
				} else {
					targetBitmap = seat_sold;
				}
			}
			int xCoord = seat.X;
			int yCoord = seat.Y;
			// Column 3 with cell 81, icon 54, XOFFSET 75 and no pan lands at 75 + 13.5 + 243 =
			// 331.5; y adds the label band and the bar height in the same way.
			canvas.drawBitmap(targetBitmap, xOffset + XOFFSET + imgSpacingRate
					* imgSize + xCoord * cellSize, yOffset + YOFFSET
					+ imgSpacingRate * imgSize + yCoord * cellSize
					+ midLineTextOffset + hallScreenHeight, null);
		}
	}

	/** 绘制座位中线信息 */
	private void drawSeatTitle() {
		// The label grows with zoom, capped at its maximum: at density 3 it is 36 px at the fitted
		// size and 72 at double size, capped to 45.
		Paint pFont = new Paint();
		pFont.setTextSize(Math.min(midLineTextSize * imgSize / imgSizeOriginal,
				midLineTextSizeMax));
		pFont.setTypeface(BaseApplication.typeFaceGlobal);
		pFont.setColor(context.getResources().getColor(R.color.gray));

		Rect rect = new Rect();
		pFont.getTextBounds(midLineText, 0, midLineText.length(), rect);
		// Centred on the dashed line, with the baseline one text height above the band bottom so
		// the label sits just above the first row.
		canvas.drawText(midLineText, midLineOfSeat * cellSize + xOffset
				+ XOFFSET - rect.width() / 2, midLineTextOffset
				- rect.height() + yOffset + YOFFSET + hallScreenHeight,
				pFont);
	}

	/** 绘制中间的虚线线信息 */
	private void drawImaginaryLine() {
		// Runs from 5 px below the label to the bottom of the last row, following the pan.
		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setColor(Color.parseColor("#555555"));
		paint1.setStrokeWidth(1.0f * DisplayMetricsUtils.getDensity());
		Path path = new Path();
		path.moveTo(
				midLineOfSeat * cellSize + xOffset + XOFFSET,
				midLineTextOffset + YOFFSET + yOffset + hallScreenHeight
						+ 5);
		path.lineTo(
				midLineOfSeat * cellSize + xOffset + XOFFSET,
				midLineTextOffset + YOFFSET + rowNum * cellSize + yOffset
						+ hallScreenHeight);

		// 5 px dashes with 5 px gaps, shifted by one pixel.
		PathEffect effects1 = new DashPathEffect(
				new float[] { 5, 5, 5, 5 }, 1);
		paint1.setPathEffect(effects1);
		canvas.drawPath(path, paint1);
	}

	/** 绘制座位的横坐标和纵坐标信息 */
	private void drawXYCoordinateLine() {
		// Row labels stay pinned at the left because x ignores xOffset, while y includes yOffset
		// so each label tracks its row.
		paint.setTextSize(Math.min(midLineTextSize * imgSize / imgSizeOriginal,
				midLineTextSizeMax));
		paint.setColor(Color.WHITE);

		// draw the background of row info
		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.FILL);
		paint1.setAntiAlias(true);
		paint1.setColor(Color.BLACK);
		paint1.setAlpha(120);
		// The strip's height is YOFFSET plus twice rowNoLineHeitht, which reaches the view bottom
		// whenever the view is taller than three YOFFSET margins.
		Rect re = new Rect(0, 0, rowNoLineWidth, YOFFSET + rowNoLineHeitht
				* 2);
		canvas.drawRect(re, paint1);

		// Label i goes beside row i, so seatRowList must be ordered by seat Y.
		for (int i = 0; i < seatRowList.size(); i++) {
			String rowContent = seatRowList.get(i);
			Rect rect = new Rect();
			paint.getTextBounds(rowContent, 0, rowContent.length(), rect);
			// The text is centred vertically in its cell: the row top, plus half the free space,
			// plus the text height for the baseline.
			canvas.drawText(rowContent, (rowNoLineWidth - rect.width()) / 2
					- 3, i * cellSize + yOffset + midLineTextOffset
					+ hallScreenHeight + YOFFSET
					+ (cellSize - rect.height()) / 2 + rect.height(), paint);
		}
	}

	/** 绘制屏幕信息 */
	private void drawScreen() {
		// 画直角矩形
		Paint paint1 = new Paint();
		// Neither pan offset is applied, so the bar stays fixed at the top while the seats move.
		paint1.setStyle(Paint.Style.FILL);
		paint1.setAntiAlias(true);
		paint1.setColor(Color.parseColor("#ff9945"));
		paint1.setAlpha(250);
		Rect re = new Rect((int) hallScreenXOffset + 100, 0,
				(int) (hallScreenXOffset + hallScreenWidth) - 100,
				(int) hallScreenHeight);
		canvas.drawRect(re, paint1);
		paint.setTypeface(BaseApplication.typeFaceGlobal);
		paint.setTextSize(hallScreenTextSize);
		paint.setColor(Color.WHITE);
		Rect rect = new Rect();
		paint.getTextBounds(hallScreenName, 0, hallScreenName.length(), rect);
		// Centres the name across hallScreenWidth, and (bar height + text height)/2 centres its
		// baseline vertically.
		canvas.drawText(hallScreenName, (hallScreenWidth - rect.width()) / 2
				+ hallScreenXOffset, (hallScreenHeight + rect.height()) / 2,
				paint);
	}

	/**
	 * 缩略图的底图
	 */
	private void drawThumbnailRect() {
		// A fixed black panel at alpha 120 behind the thumbnail, sized in setSeatList.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setAlpha(120);
		Rect re = new Rect(0, 0, thumbnailWidth, thumbnailHeight);
		canvas.drawRect(re, paint);
	}

	/**
	 * 缩略图的座位图
	 */
	private void drawSeatThumbnail() {
		// Same status-to-icon rules as drawSeat but at thumbnail size, ignoring pan and zoom.
		for (Seat seat : seatList) {
			Bitmap targetBitmap = null;
			// 空座位
			if (seat.Status == 1) {
				targetBitmap = THUMBNAIL_SEAT_SELECTABLE;
				// 情侣座
				if (seat.GroupSeats != null && seat.GroupSeats.size() > 0) {
					targetBitmap = THUMBNAIL_SEAT_LOVERS;
				}
			} else {
				// 已选座位
				if (seat.Status == 99) {
					targetBitmap = THUMBNAIL_SEAT_SELECTED;
				} else {
					targetBitmap = THUMBNAIL_SEAT_SOLD;
				}
			}
			int xCoord = seat.X;
			int yCoord = seat.Y;
			// With a ratio of 4.5 the left margin becomes 75/4.5 = 16.7, plus 3 of padding and 18
			// per column.
			canvas.drawBitmap(targetBitmap, XOFFSET / imgSizeThumbnailRatio
					+ imgSpacingRate * imgSizeThumbnail + xCoord
					* cellSizeThumbnail, YOFFSET / imgSizeThumbnailRatio
					+ imgSpacingRate * imgSizeThumbnail + yCoord
					* cellSizeThumbnail, null);
		}
	}

	/**
	 * 绘制屏幕的可视区域
	 */
	private void drawScreenThumbnailArea() {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true); // 设置外边框 画笔抗锯齿
		paint.setColor(Color.RED);
		paint.setStrokeWidth(1);
		// Hidden width past the margin is turned back into unzoomed pixels, then into thumbnail
		// units: xOffset -300 at icon 81 (fitted 54) gives (225 × 54/81 + 75)/4.5 = 50.
		int thumbnailAreaLeft = (int) ((Math.max(Math.abs(xOffset) - XOFFSET,
				0) * imgSizeOriginal / imgSize + XOFFSET) / imgSizeThumbnailRatio);
		int thumbnailAreaTop = (int) ((Math
				.max(Math.abs(yOffset) - midLineTextOffset - hallScreenHeight
						- YOFFSET, 0) * imgSizeOriginal / imgSize + YOFFSET) / imgSizeThumbnailRatio);
		// Left edge plus the visible width in thumbnail units, capped at the right edge of the
		// thumbnail grid.
		int thumbnailAreaRight = (int) Math.min(thumbnailAreaLeft
				+ (SCREEN_ORINGINAL_WIDTH - Math.max(XOFFSET + xOffset, 0))
				* imgSizeOriginal / imgSize / imgSizeThumbnailRatio,
				cellSizeThumbnail * columnNum + XOFFSET / imgSizeThumbnailRatio);
		// Same as the right edge but vertical, using the view height and capped at the last
		// thumbnail row.
		int thumbnailAreaBottom = (int) Math.min(thumbnailAreaTop
				+ (getHeight() - Math.max(YOFFSET + midLineTextOffset
						+ hallScreenHeight + yOffset, 0)) * imgSizeOriginal
				/ imgSize / imgSizeThumbnailRatio, cellSizeThumbnail * rowNum
				+ YOFFSET / imgSizeThumbnailRatio);
		Rect r = new Rect(thumbnailAreaLeft, thumbnailAreaTop,
				thumbnailAreaRight, thumbnailAreaBottom);
		canvas.drawRect(r, paint);
	}

	/**
	 * 绘制缩略图的虚拟线
	 */
	private void drawThumbnailImaginaryLine() {
		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setColor(Color.RED);
		paint1.setStrokeWidth(1);
		Path path = new Path();
		// The thumbnail centre line covers its full height, midLineOfSeat thumbnail cells past the
		// scaled margin.
		path.moveTo(XOFFSET / imgSizeThumbnailRatio
				+ imgSizeThumbnail * (1 + 2 * imgSpacingRate) * midLineOfSeat,
				0);
		path.lineTo(XOFFSET / imgSizeThumbnailRatio
				+ imgSizeThumbnail * (1 + 2 * imgSpacingRate) * midLineOfSeat,
				thumbnailHeight);

		PathEffect effects1 = new DashPathEffect(
				new float[] { 5, 5, 5, 5 }, 1);
		paint1.setPathEffect(effects1);
		canvas.drawPath(path, paint1);
	}

	/** 获取已选择的座位信息 */
	public List<Seat> getMySeatList() {
		return seatSelectedList;
	}

	private void dealWithDown(MotionEvent event) {
		// 按下的坐标位置,用于平移移动事件
		xOriginal = event.getX();
		yOriginal = event.getY();
		// One finger down arms a tap and records the seat under it for comparison at lift time.
		mode = 1;
		// 获取点击的座位,用于点选事件
		oldClick = getClickPoint(event);
		shouldAdjustAfterPointerUp = false;
		canSelect = true;
	}

	private void dealWithPointerDown(MotionEvent event) {
		++mode; // 按下第2个手指,使可以获取2个手指距离,实现缩放功能
		oldDist = spacing(event);
		shouldAdjustAfterPointerUp = false;
		// A second finger turns the gesture into a zoom, so the eventual lift will not select.
		canSelect = false;
	}

	private void dealWithMove(MotionEvent event) {
		thumbnailShowAble = true; // 每次移动则显示小地图
		if (mode >= 2) {
			// 移动时,mode大于等于2说明是位图缩放,如果值为1表明处于单点移动事件
			newDist = spacing(event);
			zoomInOrOutSeatView();
		} else {
			if (shouldAdjustAfterPointerUp) {
				// 以剩下的手指的位置作为平移的起点
				xOriginal = (Math.abs(event.getX(0) - x1) < 2) ? x1 : x2;
				xOriginal = xOriginal - 1;
				yOriginal = (Math.abs(event.getY(0) - y1) < 2) ? y1 : y2;
				yOriginal = yOriginal - 1;
				shouldAdjustAfterPointerUp = false;
			}
			// Adds the movement since the previous event, not since the down point.
			xOffset += event.getX() - xOriginal;
			yOffset += event.getY() - yOriginal;
			// Compared with the previous event's position, so only a jump over 5 px in one step
			// cancels the tap.
			if (Math.abs(event.getX() - xOriginal) > 5 || Math.abs(event.getY() - yOriginal) > 5) {
				canSelect = false; // 两者存在位置偏移,则不属于点选
			}
			xOffset = getXOffsetAfterDispose();
			yOffset = getYOffsetAfterDispose();
			// 更新xOriginal为当前事件的点
			xOriginal = event.getX();
			yOriginal = event.getY();
			// No redraw when both offsets are clamped to zero, as with a map smaller than the
			// view.
			if (xOffset != 0 || yOffset != 0) {
				invalidate();
			}
		}
	}

	/**
	 * 获取经过处理XOffset偏移量
	 *
	 * @return
	 */
	private float getXOffsetAfterDispose() {
		// 位图的总宽度
		boolean isViewWidthGreaterThanScreenWidth = getWidth() > cellSize
				* columnNum + XOFFSET * 2;
		float maxXOffset = isViewWidthGreaterThanScreenWidth ? 0 : -(cellSize
				* columnNum - getWidth() + XOFFSET * 2);
		// 位图只能在控件的范围里平移
		if (xOffset >= 0) { // 左边缘越界
			xOffset = 0;
		} else if (xOffset <= maxXOffset) { // 右边缘越界
			xOffset = maxXOffset;
		}
		return xOffset;
	}

	/**
	 * 获取经过处理的偏移后的YOffset
	 *
	 * @return
	 */
	private float getYOffsetAfterDispose() {
		// 位图的总高度
		boolean isViewHeightGreaterThanScreenHeight = getHeight() > cellSize
				* rowNum + midLineTextOffset + hallScreenHeight + YOFFSET * 2;
		// Vertical counterpart: the bar and label band count toward the map height.
		float maxYOffset = isViewHeightGreaterThanScreenHeight ? 0 : -(cellSize
				* rowNum - getHeight() + midLineTextOffset + hallScreenHeight + YOFFSET * 2);

		if (yOffset >= 0) { // 上边缘越界
			yOffset = 0;
		} else if (yOffset <= maxYOffset) { // 下边缘越界
			yOffset = maxYOffset;
		}
		return yOffset;
	}

	// The lifting pointer is still part of this event, so indices 0 and 1 both exist with two
	// fingers down.
	private void dealWithPointerUp(MotionEvent event) {
		--mode;
		// 多点手指释放了一个,所以需要还原现场
		shouldAdjustAfterPointerUp = true;
		x1 = event.getX(0);
		y1 = event.getY(0);
		x2 = event.getX(1);
		y2 = event.getY(1);
		invalidateWhenPointerUp(event);
	}

	private void dealWithUp(MotionEvent event) {
		// Each lift posts its own delayed hide of the thumbnail; a move meanwhile shows it again.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			// 更新UI
			@Override
			public void run() {
				thumbnailShowAble = false;
				invalidate();
			}
		}, thumbnailShowTime);

		mode = 0;
		// 获取选中的座位信息
		if (canSelect) { // 移动距离没有超出预期时才进行点选操作
			newClick = getClickPoint(event);
			if (newClick == null) {
				// Returns without a redraw when the tap lands on an empty cell or outside the
				// grid.
				return;
			}
			if (newClick.equals(oldClick)) { // 两者相等视为选中
				dealWithSeatSelected();
			}
			// Any tap on a seat below maximum zoom, selected or not, zooms to imgSizeMax and
			// centres on that seat.
			if (imgSize < imgSizeMax) {
				// 获取点击坐标点
				int tempRow = newClick.Y;
				int tempColumn = newClick.X;
				// The gap to the maximum, so initViewParam lands exactly on imgSizeMax: 54 becomes
				// 108.
				zoomLevel = imgSizeMax - imgSize;
				totalZoomLevel = defaultZoomLevel;
				initViewParam();
				// Places the tapped cell's left edge at mid-view: 1080 px, cell 162, column 3
				// gives 540 - 486 - 75 = -21.
				xOffset = getWidth()
						/ 2
						- imgSizeMax * (1 + 2 * imgSpacingRate) * tempColumn
						- XOFFSET;
				yOffset = getHeight()
						/ 2
						- imgSizeMax * (1 + 2 * imgSpacingRate) * tempRow
						- YOFFSET - midLineTextOffset - hallScreenHeight;

				// 位图的总宽度
				boolean isViewWidthGreaterThanScreenWidth = getWidth() > imgSizeMax
						* (1 + 2 * imgSpacingRate) * columnNum
						+ XOFFSET
						* 2;
				// Same bounds as getXOffsetAfterDispose, computed at the maximum cell size that
				// initViewParam just applied.
				float maxXOffset = isViewWidthGreaterThanScreenWidth ? 0
						: -(imgSizeMax * (1 + 2 * imgSpacingRate) * columnNum
								- getWidth() + XOFFSET * 2);
				// 位图只能在控件的范围里平移
				if (xOffset >= 0) { // 左边缘越界
					xOffset = 0;
				} else if (xOffset <= maxXOffset) { // 右边缘越界
					xOffset = maxXOffset;
				}

				// 位图的总高度
				boolean isViewHeightGreaterThanScreenHeight = getHeight() > imgSizeMax
						* (1 + 2 * imgSpacingRate)
						* rowNum
						+ midLineTextOffset + hallScreenHeight + YOFFSET * 2;
				float maxYOffset = isViewHeightGreaterThanScreenHeight ? 0
						: -(imgSizeMax * (1 + 2 * imgSpacingRate) * rowNum
								- getHeight() + midLineTextOffset + hallScreenHeight + YOFFSET * 2);

				if (yOffset >= 0) { // 上边缘越界
					yOffset = 0;
				} else if (yOffset <= maxYOffset) { // 下边缘越界
					yOffset = maxYOffset;
				}
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 仅在允许触摸时处理事件
		if (canTouch) {
			// ACTION_MASK strips the pointer index so second-finger down and up events match their
			// cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // 第一只手指按下
				dealWithDown(event);
				break;
			case MotionEvent.ACTION_UP:// 最后一只手指放开
				dealWithUp(event);
				break;
			case MotionEvent.ACTION_MOVE:// 当有手指在移动
				dealWithMove(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // 当有其他手指按下(第二个及以上)
				dealWithPointerDown(event);
				break;
			case MotionEvent.ACTION_POINTER_UP: // 当有其他的手指选择离开屏幕
				dealWithPointerUp(event);
				break;
			}
		}
		// Always true so the view keeps receiving the rest of each gesture.
		return true;
	}

	/** 座位图进行放大和缩小 */
	private void zoomInOrOutSeatView() {
		// Every 20 px of finger spread changes the icon size by 1 px: spreading 100 px adds 5;
		// initViewParam clamps the result.
		zoomLevel = (newDist - oldDist) / 20;
		totalZoomLevel += zoomLevel;
		if (totalZoomLevel <= 0) {
			totalZoomLevel = 0;
		}
		if (totalZoomLevel >= imgSizeMax) {
			totalZoomLevel = imgSizeMax;
		}
		oldDist = newDist;
		if (zoomLevel != 0) {
			// Offsets are not re-clamped here; the next single-finger move or pointer lift does
			// it.
			initViewParam();
			invalidate();
		}
	}

	private void invalidateWhenPointerUp(MotionEvent event) {
		// Zooming out may have shrunk the map below the current pan, so the offsets are clamped
		// again on lift.
		xOffset = getXOffsetAfterDispose();
		yOffset = getYOffsetAfterDispose();
		// 更新xOriginal为当前事件的点
		xOriginal = event.getX();
		yOriginal = event.getY();
		if (xOffset != 0 || yOffset != 0) {
			invalidate();
		}
	}

	/** 选中对应座位列表 */
	private void dealWithSeatSelected() {
		// Membership in the selected list, compared with Seat.equals, decides between deselecting
		// and selecting.
		if (seatSelectedList.contains(newClick)) {
			deselectSeat();
		} else {
			selectSeat();
		}
	}

	/** 将座位添加到我的座位列表 */
	private void selectSeat() {
		// At the limit nothing is added; the check below also counts partners, so with 2 chosen,
		// one partner and a limit of 4, 2 + 1 + 1 = 4 still fits.
		if (seatSelectedList.size() >= seatSelectedNumMax) {
			T.showShort(context,
					String.format(getResources().getString(R.string.seat_max_error),
							String.valueOf(seatSelectedNumMax)));
			return;
		} else {
			// 目标坐标是空座位
			if (newClick.Status == 1) {
				if (newClick.GroupSeats != null && newClick.GroupSeats.size() > 0) {
					if (seatSelectedList.size() + newClick.GroupSeats.size()
							+ 1 <= seatSelectedNumMax) {
						addItem(newClick);
						for (Seat seat : seatList) { // 添加整个情侣座
							// Partners are found by matching seat Id against the tapped seat's
							// GroupSeats.
							if (newClick.GroupSeats.contains(seat.Id)) {
								addItem(seat);
							}
						}
					} else {
						T.showShort(context,
								String.format(getResources().getString(R.string.seat_max_error),
										String.valueOf(seatSelectedNumMax)));
					}
				} else {
					// Seats whose Status is not 1 fall through here, so sold seats cannot be
					// picked.
					addItem(newClick);
				}
			}
		}
	}

	/** 将座位从我的座位列表移除 */
	public void deselectSeat() {
		// 目标坐标是已选座位
		if (newClick.Status == 99) {
			resetItem(newClick);
			if (newClick.GroupSeats != null && newClick.GroupSeats.size() > 0) {
				for (Seat seat : seatList) { // 移除整个情侣座
					if (newClick.GroupSeats.contains(seat.Id)) {
						resetItem(seat);
					}
				}
			}
		}
	}

	// Removes by equals, sets Status back to 1 and notifies the callback, so the next draw shows
	// the seat as selectable.
	private void resetItem(Seat seat) {
		seatSelectedList.remove(seat);
		seat.Status = 1;// 解除已选定座位为空座位状态
		if (pickUpSeatCallBack != null) {
			pickUpSeatCallBack.markSeat(seat);
		}
	}

	// Counterpart of resetItem: records the seat and marks it 99 before notifying.
	private void addItem(Seat seat) {
		seatSelectedList.add(seat);
		seat.Status = 99;
		if (pickUpSeatCallBack != null) {
			pickUpSeatCallBack.markSeat(seat);
		}
	}

	/** 根据多点事件,计算两个座位点的距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 获取被点击的座位信息
	 * 
	 * @param event
	 *            触摸事件
	 * @return 被点击的座位信息
	 */
	private Seat getClickPoint(MotionEvent event) {
		// Converts the touch into grid space by removing margins, pan, label band and bar: x 400
		// with XOFFSET 75 and xOffset -100 gives 425, column 5 when cells are 81 wide.
		float currentXPosition = event.getX() - XOFFSET - xOffset;
		float currentYPosition = event.getY() - YOFFSET - yOffset
				- midLineTextOffset - hallScreenHeight;
		for (int i = 0; i < rowNum; i++) {
			for (int j = 0; j < columnNum; j++) {
				// Strict bounds mean a touch exactly on a cell border matches no cell.
				if (j * cellSize < currentXPosition
						&& currentXPosition < (j + 1) * cellSize
						&& i * cellSize < currentYPosition
						&& currentYPosition < (i + 1) * cellSize) {
					// 获取列表座位信息
					for (Seat seat : seatList) {
						if (seat.X == j && seat.Y == i) {
							return seat;
						}
					}
					// A matched cell with no seat at that X and Y returns null at once.
					return null;
				}
			}
		}
		return null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	// Ordering used by Collections.max in initRowAndColumn to find the largest column.
	private class SeatXCoordComparator implements Comparator<Seat> {
		@Override
		public int compare(Seat lhs, Seat rhs) {
			return lhs.X < rhs.X ? -1 : (lhs.X == rhs.X ? 0 : 1);
		}
	}

	private class SeatYCoordComparator implements Comparator<Seat> {

		@Override
		public int compare(Seat lhs, Seat rhs) {
			return lhs.Y < rhs.Y ? -1 : (lhs.Y == rhs.Y ? 0 : 1);
		}
	}

	/**
	 * 选座回调
	 */
	public interface PickUpSeatCallBack {
		/**
		 * Called once per seat after a tap changes its Status, so the listener can read the new
		 * value from the seat.
		 */
		void markSeat(Seat seat);
	}

}
