/*
 * Tests the shuffle puzzle with real native graphics. A known image whose tiles each have their
 * own colour is stored as the question image, and the board is then read back by sampling the
 * drawn TileView. The helpers drag tiles with window-coordinate touch events, and the first test
 * solves the board by moving each tile home in turn. Other tests cover a missing image and
 * TileView's grab, drag and drop rules called directly.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;
import be.ixroza.android.iedereenflandrien.shufflepuzzle.ShufflePuzzleActivity;
import be.ixroza.android.iedereenflandrien.shufflepuzzle.TileView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShufflePuzzleTest
{
	/**
	 * board, drag and COLORS assume a 3×3 board. Each tile is 100 px on the 300 px board, and
	 * there is one colour per tile.
	 */
	private static final int N = Constants.SHUFFLEPUZZLE_SIZE;
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.BLACK, Color.WHITE, Color.GRAY };

	@Before
	public void setUp() throws Exception
	{
		PoiTestData.storeRoute();
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// The screen is set 300 px wide, and the puzzle layout takes that width, making each tile
		// 100 px.
		app.setScreenWidthPx(300);
		app.setScreenHeightPx(480);
	}

	/** The question image: tile i in COLORS[i]. */
	private static void puzzleImage() throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(30 * N, 30 * N, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		for (int i = 0; i < N * N; i++)
		{
			paint.setColor(COLORS[i]);
			// Tile i sits in column i % N and row i / N. For i = 5 that is column 2, row 1, filled
			// from (60,30) to (90,60).
			new Canvas(bitmap).drawRect(i % N * 30, i / N * 30, i % N * 30 + 30, i / N * 30 + 30, paint);
		}
		// Stored as JPEG, so colours may shift a little. board therefore matches by nearest
		// colour, not by equality.
		PoiTestData.image("question-205.jpg", bitmap);
	}

	/** Which tile each board position shows, told by its colour. */
	private static int[] board(TileView tiles)
	{
		Bitmap shown = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		tiles.draw(new Canvas(shown));
		int[] board = new int[N * N];
		for (int p = 0; p < board.length; p++)
		{
			// Samples the centre of each cell. For p = 5 that is (250,150).
			int pixel = shown.getPixel(p % N * 100 + 50, p / N * 100 + 50);
			int best = Integer.MAX_VALUE;
			for (int i = 0; i < COLORS.length; i++)
			{
				// The sum of the red, green and blue differences. The closest colour names the
				// tile.
				int d = Math.abs(Color.red(pixel) - Color.red(COLORS[i])) + Math.abs(Color.green(pixel) - Color.green(COLORS[i])) + Math.abs(Color.blue(pixel) - Color.blue(COLORS[i]));
				if (d < best)
				{
					best = d;
					board[p] = i;
				}
			}
		}
		return board;
	}

	private static void touch(ShufflePuzzleActivity puzzle, int action, float x, float y)
	{
		puzzle.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Drags the tile at board position from onto position to, in window coordinates. */
	private static void drag(ShufflePuzzleActivity puzzle, TileView tiles, int from, int to)
	{
		int[] at = new int[2];
		tiles.getLocationInWindow(at);
		// The view's window offset is added, because the activity receives the touches in window
		// coordinates.
		touch(puzzle, MotionEvent.ACTION_DOWN, at[0] + from % N * 100 + 50, at[1] + from / N * 100 + 50);
		// The move is made before the drop, since TileView only drops a tile after a drag.
		touch(puzzle, MotionEvent.ACTION_MOVE, at[0] + to % N * 100 + 40, at[1] + to / N * 100 + 40);
		touch(puzzle, MotionEvent.ACTION_UP, at[0] + to % N * 100 + 50, at[1] + to / N * 100 + 50);
	}

	@Test
	public void draggingTilesHomeSolvesThePuzzleAndStopOpensTheSolution() throws Exception
	{
		puzzleImage();
		ShufflePuzzleActivity puzzle = PoiTestData.open(PoiTestData.openPoi(1, true), R.id.butShufflePuzzle, ShufflePuzzleActivity.class);
		TileView tiles = (TileView) puzzle.findViewById(R.id.tile_view);
		assertEquals(300, puzzle.findViewById(R.id.flShufflePuzzlelayout).getLayoutParams().width);
		int[] board = board(tiles);
		assertNotEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8]", java.util.Arrays.toString(board));

		for (int p = 0; p < board.length; p++)
		{
			int q = p;
			// Positions before p already hold their own tiles, so tile p is found at some q ≥ p.
			// Moving it home is a selection sort of at most N*N − 1 drags.
			while (board[q] != p)
				q++;
			if (q != p)
			{
				// The solved toast must not appear before the last tile is home.
				assertNull(ShadowToast.getTextOfLatestToast());
				drag(puzzle, tiles, q, p);
				board = board(tiles);
				assertEquals(p, board[p]);
			}
		}
		assertEquals(puzzle.getString(R.string.shufflePuzzleOk), ShadowToast.getTextOfLatestToast());

		SolutionActivity solution = PoiTestData.open(puzzle, R.id.butShufflePuzzleStop, SolutionActivity.class);
		assertEquals("The top of the climb.", TestViews.texts(solution.findViewById(R.id.txtSolution)).get(0));
	}

	@Test
	public void missingImageShowsStillDownloadingAndCloses() throws Exception
	{
		ShufflePuzzleActivity puzzle = PoiTestData.open(PoiTestData.openPoi(1, true), R.id.butShufflePuzzle, ShufflePuzzleActivity.class);
		assertEquals(puzzle.getString(R.string.stillDownloadingPuzzle), TestSupport.dialogMessage());
		// The image is stored while the dialog is up, and pause and resume follow. Pressing OK
		// still closes the screen.
		puzzleImage(); // the download ends while the screen is away
		new Instrumentation().callActivityOnPause(puzzle);
		new Instrumentation().callActivityOnResume(puzzle);
		PoiTestData.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(puzzle.isFinishing());
	}

	@Test
	public void dropSwapsTwoTilesAndTheBoardIsSolvedOnlyWithAllHome() throws Exception
	{
		puzzleImage();
		Questions question = new Questions();
		question.setId("205");
		TileView tiles = new TileView(RuntimeEnvironment.getApplication(), null);
		tiles.setQuestion(question);
		tiles.setSize(300);
		for (int i = 0; i < 20; i++)
		{
			// A random shuffle is checked 20 times, and it must never come out solved.
			tiles.newGame(null, 1, 300, 300);
			assertFalse(tiles.checkSolved());
		}

		// Only tiles 0 and 1 are swapped, so one swap solves the board.
		tiles.newGame(new int[] { 1, 0, 2, 3, 4, 5, 6, 7, 8 }, 1, 300, 300);
		assertFalse(tiles.checkSolved());
		tiles.grabTile(50, 50);
		// Dropping on the same cell it came from is refused.
		assertFalse(tiles.dropTile(60, 60));
		tiles.grabTile(50, 50);
		// A drop outside the 300 px board fails. The drop straight after it, with no new grab,
		// fails as well.
		assertFalse(tiles.dropTile(350, 50));
		assertFalse(tiles.dropTile(150, 50));
		tiles.grabTile(50, 50);
		// Dragging to cell 1 and dropping there swaps tiles 0 and 1, which solves the board.
		// checkSolved and isSolved both report it.
		tiles.dragTile(120, 40);
		assertTrue(tiles.dropTile(150, 50));
		assertTrue(tiles.checkSolved());
		assertTrue(tiles.isSolved());
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8]", java.util.Arrays.toString(board(tiles)));
	}
}
