/*
 * Tile puzzle view: newGame loads the question's image, scales it to the board and fills board.
 * grabTile, dragTile and dropTile change the held tile and the board, and each calls invalidate,
 * so onDraw repaints with the held tile following the drag. setQuestion and setSize have to run
 * before newGame, which reads the question id and the size.
 */
package be.ixroza.android.iedereenflandrien.shufflepuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import be.ixroza.android.iedereenflandrien.Constants;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;

import java.io.File;
import java.util.Random;

/**
 * Board of Constants.SHUFFLEPUZZLE_SIZE x Constants.SHUFFLEPUZZLE_SIZE tiles cut from the image of
 * a question. board[position] is the tile shown at that position; tile i belongs at position i.
 * Coordinates passed to grab, drag and drop are the activity's (window) coordinates.
 */
public class TileView extends View {

	private static final int N = Constants.SHUFFLEPUZZLE_SIZE;

	private Questions question;
	/**
	 * Scaled to size by size, so its tiles line up one to one with the board's tile rectangles.
	 */
	private Bitmap image;
	private int size;
	private int[] board;
	private boolean solved = false;

	/**
	 * Board position of the held tile, or -1 while no tile is held.
	 */
	private int grabbed = -1;
	/**
	 * The grab point and the latest drag point are both view-local; their difference is how far
	 * the held tile is drawn from its slot.
	 */
	private float grabX, grabY, dragX, dragY;

	public TileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setQuestion(Questions question) {
		this.question = question;
	}

	/** Side of the square board in pixels. */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Starts a game: with tiles null the tiles are shuffled afresh (never into the solved order),
	 * otherwise tiles gives the board. The other arguments are not needed: the board takes its
	 * size from setSize.
	 */
	public void newGame(int[] tiles, int mode, int width, int height) {
		String path = Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "question-" + question.getId() + ".jpg";
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		image = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, options), size, size, false);

		if (tiles != null) {
			// The given array is kept, not copied, so later swaps also change the caller's array.
			board = tiles;
		} else {
			board = new int[N * N];
			for (int i = 0; i < board.length; i++)
				board[i] = i;
			Random random = new Random();
			// Each pass is a full Fisher–Yates shuffle, with j drawn from 0 to i inclusive; a pass
			// is repeated only when its result is still the solved order.
			while (isHome()) {
				for (int i = board.length - 1; i > 0; i--) {
					int j = random.nextInt(i + 1);
					int t = board[i];
					board[i] = board[j];
					board[j] = t;
				}
			}
		}
		solved = false;
		grabbed = -1;
		invalidate();
	}

	/** Redraws the board. */
	public void updateInstantPrefs() {
		invalidate();
	}

	public void grabTile(float x, float y) {
		// A touch outside the board gives -1, and drag and drop then do nothing until the next
		// grab.
		grabbed = positionAt(x, y);
		grabX = dragX = toLocalX(x);
		grabY = dragY = toLocalY(y);
		invalidate();
	}

	public void dragTile(float x, float y) {
		if (grabbed < 0)
			return;
		dragX = toLocalX(x);
		dragY = toLocalY(y);
		invalidate();
	}

	/** Swaps the grabbed tile with the one under (x, y); true if two tiles changed places. */
	public boolean dropTile(float x, float y) {
		if (grabbed < 0)
			return false;
		int target = positionAt(x, y);
		// Dropping outside the board, or back on the grabbed position, swaps nothing and returns
		// false.
		boolean moved = target >= 0 && target != grabbed;
		if (moved) {
			int t = board[grabbed];
			board[grabbed] = board[target];
			board[target] = t;
		}
		grabbed = -1;
		invalidate();
		return moved;
	}

	/** True once every tile is home; the puzzle then stays solved. */
	public boolean checkSolved() {
		// Later swaps cannot clear the flag; only newGame sets it back to false.
		if (isHome())
			solved = true;
		return solved;
	}

	public boolean isSolved() {
		return solved;
	}

	private boolean isHome() {
		for (int i = 0; i < board.length; i++)
			if (board[i] != i)
				return false;
		return true;
	}

	private float toLocalX(float x) {
		int[] location = new int[2];
		// Subtracts the view's top-left corner in the window: a view at (20, 100) turns the window
		// point (70, 150) into (50, 50).
		getLocationInWindow(location);
		return x - location[0];
	}

	private float toLocalY(float y) {
		int[] location = new int[2];
		getLocationInWindow(location);
		return y - location[1];
	}

	/** Board position under the window point (x, y), or -1 outside the board. */
	private int positionAt(float x, float y) {
		float lx = toLocalX(x);
		float ly = toLocalY(y);
		if (lx < 0 || ly < 0 || lx >= size || ly >= size)
			return -1;
		// Multiplying before dividing keeps the float precise; with N of 3 and size 300, local
		// (150, 250) gives col 1, row 2, position 7.
		int col = (int) (lx * N / size);
		int row = (int) (ly * N / size);
		return row * N + col;
	}

	private Rect tileRect(int position, int side) {
		int col = position % N;
		int row = position / N;
		// Edges are computed as index * side / N in int arithmetic, so neighbouring tiles share
		// edges and the last tile ends exactly at side: with side 100 and N of 3 the edges are 0,
		// 33, 66 and 100.
		return new Rect(col * side / N, row * side / N, (col + 1) * side / N, (row + 1) * side / N);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The source rectangle is where tile board[p] sits in the image; the destination is
		// position p on the board.
		for (int p = 0; p < board.length; p++) {
			if (p != grabbed)
				canvas.drawBitmap(image, tileRect(board[p], image.getWidth()), tileRect(p, size), null);
		}
		if (grabbed >= 0) {
			Rect dst = tileRect(grabbed, size);
			dst.offset((int) (dragX - grabX), (int) (dragY - grabY));
			canvas.drawBitmap(image, tileRect(board[grabbed], image.getWidth()), dst, null);
		}
	}
}
