/*
 * Draws the 10 by 6 puzzle grid from a GameMap. It overlays selection, illegal-move and hint
 * markers, or shows a completion image once the map is solved. The constructor cuts the tile sheet
 * into bitmaps keyed by art id. onSizeChanged sets the square size and padding that onDraw and the
 * activity's touch handling both read.
 */
package welsania.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.util.HashMap;

import welsania.tingmeng.R;

public class GameView extends View {
	
	private GameMap map;
	
	private int paddingX;
	private int paddingY;
	
	private int squareWidth;
	private int squareHeight;
	
	/**
	 * Tile bitmaps keyed 0 to 70 in sheet order, looked up by the art ids that GameMap.getArtId
	 * returns.
	 */
	private HashMap<Integer, Bitmap> tileset;
	
	private Bitmap imgSelected;
	private Bitmap imgSolved;
	private Bitmap imgIllegalMove;
	private Bitmap imgHint;
	
	public GameView(Context context, GameMap map) {
		super(context);
		
		this.map = map;
		tileset = new HashMap<Integer, Bitmap>();
		
		Bitmap tilemap = BitmapFactory.decodeResource(getResources(), R.drawable.tileset, null);
		
		// Rows 0 to 9 of the sheet hold seven 128-pixel tiles each and row 10 holds one, giving 71
		// tiles. Their keys are consecutive because each key is taken from tileset.size().
		for (int y = 0; y < 11; y++) {
			if (y != 10) {
				for (int x = 0; x < 7; x++) {
					tileset.put(tileset.size(), Bitmap.createBitmap(tilemap, x * 128, y * 128, 128, 128));
				}
			}
			else {
				tileset.put(tileset.size(), Bitmap.createBitmap(tilemap, 0, 10 * 128, 128, 128));
			}
		}
		
		// Drawable
		imgSelected = BitmapFactory.decodeResource(getResources(), R.drawable.selected, null);
		imgSolved = BitmapFactory.decodeResource(getResources(), R.drawable.bg_completed, null);
		imgIllegalMove = BitmapFactory.decodeResource(getResources(), R.drawable.illegal_move, null);
		imgHint = BitmapFactory.decodeResource(getResources(), R.drawable.hint_move, null);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 10; x++) {
				canvas.drawBitmap(tileset.get(map.getArtId(x, y)), (x * squareWidth + paddingX), (y * squareHeight + paddingY), null);
			}
		}

		if (map.isMapSolved()) {				
			canvas.drawBitmap(imgSolved, (getWidth() - imgSolved.getWidth()) / 2, 0, null);
		}
		else {		
			if (map.isObjectSelected())
				canvas.drawBitmap(imgSelected, (map.getSelectedX() * squareWidth + paddingX), (map.getSelectedY() * squareHeight + paddingY), null);
				
			if (map.isIllegalMove())
				canvas.drawBitmap(imgIllegalMove, (map.getIllegalX() * squareWidth + paddingX), (map.getIllegalY() * squareHeight + paddingY), null);
			
			if (map.isShowHint()) {
				// The hint draws the tile found at the hint's source cell onto its target cell,
				// then draws the hint marker over it.
				canvas.drawBitmap(tileset.get(map.getArtId(map.getHintFrom()[0], map.getHintFrom()[1])), (map.getHintTo()[0] * squareWidth + paddingX), (map.getHintTo()[1] * squareHeight + paddingY), null);
				canvas.drawBitmap(imgHint, (map.getHintTo()[0] * squareWidth + paddingX), (map.getHintTo()[1] * squareHeight + paddingY), null);
			}
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		HashMap<Integer, Bitmap> newImages = new HashMap<Integer, Bitmap>();
		
		// initialising squareWidth & squareHeight
		squareWidth = getWidth() / 10;
		squareHeight = getHeight() / 6;

		// Squares are kept square by taking the smaller of width/10 and height/6, and the grid is
		// centred along the longer axis. Example: a 1000 by 480 view gives 100 and 80, so both
		// become 80 and paddingX = (1000 - 800) / 2 = 100.
		if (squareWidth > squareHeight) {
			squareWidth = squareHeight;
			paddingX = (getWidth() - squareWidth * 10) / 2;
		}
		else if (squareWidth < squareHeight) {
			squareWidth = getWidth() / 10;
			squareHeight = squareWidth;
			paddingY = (getHeight() - squareHeight * 6) / 2;
		}
		
		// rescale images
		for (int i = 0; i < tileset.size(); i++)
			newImages.put(i, Bitmap.createScaledBitmap(tileset.get(i), squareWidth, squareHeight, false));
		
		// Rescaling starts from the current bitmaps, so each size change scales the previous
		// result rather than the sheet tiles.
		tileset = newImages;
		
		imgSelected = Bitmap.createScaledBitmap(imgSelected, squareWidth, squareHeight, false);
		imgIllegalMove = Bitmap.createScaledBitmap(imgIllegalMove, squareWidth, squareHeight, false);
		imgHint = Bitmap.createScaledBitmap(imgHint, squareWidth, squareHeight, false);
		
		// The completion image is scaled to the full view height with its aspect ratio kept, and
		// onDraw centres it horizontally.
		double ratio = (double) getHeight() / imgSolved.getHeight();		
		imgSolved = Bitmap.createScaledBitmap(imgSolved, (int) (imgSolved.getWidth() * ratio), getHeight(), false);
	}
	
	public int getSquareWidth() {
		return squareWidth;
	}
	
	public int getSquareHeight() {
		return squareHeight;
	}
	
	public int getPaddingX() {
		return paddingX;
	}
	
	public int getPaddingY() {
		return paddingY;
	}
}
