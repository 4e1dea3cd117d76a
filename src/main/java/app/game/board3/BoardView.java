/*
 * Keeps a static board of Gauge cells, sized rows by `columns` (two), with rows taken from
 * NetworkUtils.countRows. It also holds per-cell occupied flags, one effect sprite per column, and
 * at most one pending service task. init must run before update, the draw methods, findCellAt or
 * setCellState, because they all index `cells` and `effects`; release nulls those arrays again.
 * update refreshes the cells, marks occupied cells once from serviceTable.itemsBuilt, polls the
 * pending task, and advances the viewport and effects. The begin methods set `busy` and start a
 * task, and only update clears `busy`.
 */
package app.game.board3;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.cooking.Gauge;
import app.cooking.NetworkUtils;
import app.ease.Interpolator;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.webservice.BuildingEntry;
import app.webservice.PlayerState;
import app.worker.ObjectResult;

public final class BoardView {

   /**
    * Indexed as [row][column], with row 0 at the bottom of the layout; update, drawCells and
    * drawLabels start at row 1.
    */
   private static Gauge[][] cells;
   private static boolean[][] occupied;
   private static boolean busy = false;
   private static boolean debugView = false;
   private static Interpolator viewport;
   private static int rows;
   private static int columns = 2;
   private static int cellMargin = 25;
   private static int offsetX = 920;
   private static int offsetY = 32;
   private static boolean scaled = false;
   private static SpritePlayer[] effects;
   private static long finishTime;
   private static boolean spawnsLoaded = false;
   private static ObjectResult pendingTask = null;
   private static int pendingKind = -1;
   private static int retryCount = 0;


   /**
    * If rows is not set yet, they are counted here first, because HudLayout.init calls this to get
    * screenHeight; for example, layoutWidth 336 and 5 rows give 336 * 8 = 2688.
    */
   public static int boardHeight() {
      if(rows <= 0) {
         rows = NetworkUtils.countRows((short)0);
      }

      return HudLayout.layoutWidth * (rows + 3);
   }

   /**
    * Scans rows in order and returns the first cell that contains the point and has a level above
    * 1, as (row, column), or null if none does.
    */
   public static Point2D findCellAt(Point2D point) {
      new Rect2(point.x - cellMargin,
         point.y - cellMargin,
         point.x + cellMargin,
         point.y + cellMargin);

      for(int i = 0; i < cells.length; ++i) {
         for(short j = 0; j < columns; ++j) {
            if(cells[i][j].contains(point) && cells[i][j].getLevel() > 1) {
               return new Point2D(i, j);
            }
         }
      }

      return null;
   }

   /**
    * The `scaled` flag makes the halving run only on the first call, so a later init does not
    * halve again; when paused, 25, 920 and 32 become 12, 460 and 16. Rows are counted again on
    * every call.
    */
   public static void init() {
      if(!scaled) {
         scaled = true;
         if(ServiceConfig.paused) {
            cellMargin /= 2;
            offsetX /= 2;
            offsetY /= 2;
         }
      }

      viewport = new Interpolator(0, 20, 2);
      rows = NetworkUtils.countRows((short)0);
      cells = new Gauge[rows][columns];
      occupied = new boolean[rows][columns];
      spawnsLoaded = false;

      for(int i = 0; i < cells.length; ++i) {
         for(short j = 0; j < columns; ++j) {
            cells[i][j] = new Gauge(0, i, j);
         }
      }

      // Arguments are column, then row, so these set row 0 and row 1 of column 0; a grid with only
      // one row skips the second call through the row check.
      setCellState(0, 0, 7);
      setCellState(1, 0, 11);
      effects = new SpritePlayer[columns];

      // Each column's effect sprite sits at the position of the top row, rows - 1.
      for(short i = 0; i < effects.length; ++i) {
         effects[i] = new SpritePlayer((short)14604);
         effects[i].setPosition(HudLayout.positionFor(rows - 1, i));
         effects[i].setFromPacked(1113);
      }

      busy = false;
      retryCount = 0;
      // Called last because it walks every cell, which must already exist.
      setDebugView(false);
   }

   public static void update(int dt) {
      for(int i = 1; i < cells.length; ++i) {
         for(short j = 0; j < columns; ++j) {
            cells[i][j].refresh(dt);
         }
      }

      // `spawnsLoaded` makes this marking run once per init. Each entry uses floorNr as the row
      // and buildingId as the column, and only entries with itemType 7 above floor 0 are marked.
      if(!spawnsLoaded && ServiceConfig.serviceTable.itemsBuilt != null && ServiceConfig.serviceTable.itemsBuilt.length > 0) {
         for(int i = 0; i < ServiceConfig.serviceTable.itemsBuilt.length; ++i) {
            BuildingEntry entry = ServiceConfig.serviceTable.itemsBuilt[i];
            if(entry.floorNr > 0 && entry.itemType == 7) {
               occupied[entry.floorNr][entry.buildingId] = true;
            }
         }

         spawnsLoaded = true;
      }

      // A successful status clears the task and the busy flag. A negative status resets
      // CurrencyTracker and drops the task. A task that is not running is restarted up to three
      // times before the tracker and the counter reset and the task is dropped.
      if(pendingTask != null && pendingTask.isReady()) {
         if(pendingTask.isRunning()) {
            PlayerState result = (PlayerState)pendingTask.value;
            if(result.status >= 0) {
               finishTime = result.finishTime;
               CurrencyTracker.levelForExperience(result.serverTime);

               pendingTask = null;
               busy = false;
            } else {
               CurrencyTracker.reset();
               pendingTask = null;
               busy = false;
            }
         } else if(retryCount >= 3) {
            // give up after three retries
            CurrencyTracker.reset();
            retryCount = 0;
            pendingTask = null;
            busy = false;
         } else {
            pendingTask.getCode();
            pendingTask.start();
            ++retryCount;
         }
      }

      viewport.update(dt);
      if(debugView) {
         // While debug view is on, the target swings between 0 and 128 each time the interpolator
         // settles; a target of exactly 64 matches neither test.
         if(viewport.target > 64 && !viewport.isMoving()) {
            viewport.setTarget(0);
         }

         if(viewport.target < 64 && !viewport.isMoving()) {
            viewport.setTarget(128);
         }
      }

      for(int i = 0; i < effects.length; ++i) {
         effects[i].advance(dt);
      }

   }

   /**
    * Only the row is bounds-checked; a column outside 0..1 throws.
    */
   public static void setCellState(int c, int r, int state) {
      if(r >= 0 && r < cells.length) {
         cells[r][c].setLevel(state);
      }
   }

   /**
    * busy stays true until update sees a result or gives up.
    */
   public static void beginLoad(short col, int game) {
      pendingKind = game;
      busy = true;
      retryCount = 0;
      // The new task replaces any pending one, and resetting retryCount gives each task its own
      // three restarts.
      pendingTask = ServiceConfig.hotelService.createTask(ServiceConfig.serviceTable.player, game, col);
      pendingTask.start();
   }

   public static void beginNamedTask(int row, short col, int game, int cmd, String local) {
      pendingKind = game;
      busy = true;
      // Clearing the flag first lets drawCells move this cell again; row and col are not checked
      // against the grid.
      occupied[row][col] = false;
      retryCount = 0;
      pendingTask = ServiceConfig.hotelService.createTask(ServiceConfig.serviceTable.player, game, row, col, cmd, local);
      pendingTask.start();
   }

   public static void beginTaskWithText(short col, int game, int cmd, String local) {
      pendingKind = game;
      busy = true;
      retryCount = 0;
      // The task comes from petService, and cmd is passed before col, unlike the other two begin
      // methods.
      pendingTask = ServiceConfig.petService.createTask(ServiceConfig.serviceTable.player, game, cmd, col, local);
      pendingTask.start();
   }

   public static boolean isBusy() {
      return busy;
   }

   public static void drawCells(Point2D cam) {
      for(int i = 1; i < cells.length; ++i) {
         for(short j = 0; j < columns; ++j) {
            // Occupied cells are not moved toward the camera.
            if(!occupied[i][j]) {
               cells[i][j].moveTo(cam);
            }
         }
      }

      for(int i = 0; i < effects.length; ++i) {
         effects[i].draw(cam, 0);
      }

   }

   /**
    * Labels appear only on cells with level 2 or higher, and the text is the row number. With
    * leftX 336, cam.x 0 and offsetX 920, the label x is 1256.
    */
   public static void drawLabels(Point2D cam) {
      for(int i = 1; i < cells.length; ++i) {
         for(short j = 0; j < columns; ++j) {
            if(cells[i][j].getLevel() >= 2) {
               Point2D pos = HudLayout.positionFor(i, j);
               int drawX = pos.x - cam.x + offsetX;
               int drawY = pos.y - cam.y + offsetY;
               TileCache.drawAt(1118, drawX, drawY);
               if(debugView) {
                  // In debug view a box is drawn first, using the current viewport value, at the
                  // position without the offsets.
                  TileCache.drawBox(468, pos.x - cam.x, pos.y - cam.y, false, 0, viewport.value, 7733248, 2752512);
                  TileCache.drawAt(1118, drawX, drawY);
                  TileCache.drawSprite(drawX, drawY + offsetY, 70, 36, i + "", 1, 0, 99, true);
               } else {
                  TileCache.drawSprite(drawX, drawY + offsetY, 70, 36, i + "", 1, 0, 99, true);
               }
            }
         }
      }

   }

   /**
    * After this, update and the draw methods throw until init runs again; occupied and viewport
    * are left as they are.
    */
   public static void release() {
      for(int i = 0; i < cells.length; ++i) {
         for(short j = 0; j < columns; ++j) {
            cells[i][j] = null;
         }
      }

      for(int i = 0; i < effects.length; ++i) {
         effects[i] = null;
      }

      effects = null;
      cells = null;
      effects = null;
   }

   /**
    * Needs `cells` to be allocated, so it can only run after init.
    */
   public static void setDebugView(boolean on) {
      debugView = on;

      for(int j = 0; j < cells.length; ++j) {
         for(short i = 0; i < columns; ++i) {
            cells[j][i].setHighlighted(on);
         }
      }

   }
}
