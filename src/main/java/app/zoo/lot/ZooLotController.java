/*
 * Drives one zoo lot, from the construction countdown to an animal wandering along a path. The
 * constructor picks a path row from the animal's group and whether it uses full paths, and starts
 * the lot in state 0 (under construction) when it is not yet delivered. update runs a small state
 * machine: idle (1), two one-shot animations (2, 4), walking toward targetProgress (3), and
 * end-of-path animations (5, 6) that share slots with ZooLayoutManager. It then maps progress onto
 * the path polyline to place the sprite. draw sets touchRect, which the next update uses as its
 * visibility bounds, and onTap and finishConstruction move the lot out of state 0 or interrupt the
 * animal.
 */
package app.zoo.lot;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.AnimalType;
import app.game.soap.LongShortRecord;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.screen.ScreenManager;
import app.zoo.build2.ConfirmUpgradeScreen;
import app.scene.layers.ZooLayoutManager;

public final class ZooLotController {
  /**
   * Sprite frame sets indexed as [group][variant], matching the layout of statsTable and
   * speedScale. Row 0 has a single entry, unlike the other rows.
   */
  public static short[][][] spriteFrames = {
    {{12904}},
    {{-24558, 20498, -4418, 9108, -12633, -3711}, {-26259, -30388, 6078, -30003, 26622, 22744}, {-28188, -32315, 1272, -2833, 6620, 9978}, {-28188, -32315, 1272, -2833, 6620, 9978}},
    {{3181, 7244, 10332, 16906, -20679, -28641}, {-756, -4819, 19922, -14701, 11168, 5254}, {-8774, -12901, -15846, -27279, 30786, 18276}, {-8774, -12901, -15846, -27279, 30786, 18276}},
    {{30622, 26559, -1897, -17507, -11719, -4833}, {7012, 2885, 334, -17056, 20563, 28533}, {-22967, -18840, 4817, -6031, 1346, 29361}, {-22967, -18840, 4817, -6031, 1346, 29361}},
    {{28542, 32607, -23789, -31288, -11920, -4522}, {9521, -4396, -16535, -23168, 18611, 30613}, {-16727, -20856, 18773, -5320, 1547, 19684}, {-16727, -20856, 18773, -5320, 1547, 19684}},
    {{9955, 1836, 24036, -27787, 32326, 16736}, {-32078, -28013, -6980, -5091, 302, -20319}, {-2252, -6379, -18526, 17422, -22211, -27109}, {-2252, -6379, -18526, 17422, -22211, -27109}},
    {{-1430, -5557, 17390, 4675, -144, -16298}, {-16312, -12183, -25984, 12436, -8793, -7551}, {11197, -30377, -22104, -15048, 10251, 5933}, {11197, -30377, -22104, -15048, 10251, 5933}},
    {{22360, 18297, -18932, 8987, -12760, -3826}, {-18307, -22436, 30681, -25178, 28821, 20403}, {-31089, -26962, 23626, -2976, 6483, 9845}, {-31089, -26962, 23626, -2976, 6483, 9845}},
    {{-26063, -30192, -24985, 29081, -25430, -23668}, {-5471, 10116, -20786, 20687, -16900, -32038}, {19430, 23495, 29729, -22814, 19409, 29943}, {19430, 23495, 29729, -22814, 19409, 29943}},
    {{-23042, -18977, -29578, 5784, -1109, -15219}, {-15004, -10939, 11346, 28416, -32205, -17131}, {29737, 25608, 26160, -15901, 11472, 5110}, {29737, 25608, 26160, -15901, 11472, 5110}},
    {{-14987, -32057, 2194, 31854, -28323, -20869}, {22301, 18236, 18282, 3979, -7496, -8802}, {5282, 1155, -7468, -21739, 17958, 30976}, {5282, 1155, -7468, -21739, 17958, 30976}},
    {{27962, 19953, 26075, -9995, 3743, 2784}, {2356, 6421, -23550, -22588, 19191, 30161}, {-17171, -21300, -28771, 3982, -7491, -8805}, {-17171, -21300, -28771, 3982, -7491, -8805}},
    {{-31723, 28470, -1899, 8008, -3461, -12963}, {-8957, -13022, 23991, -1565, 5328, 11254}, {-7478, -3349, 4819, -14285, 9472, 6694}, {-7478, -3349, 4819, -14285, 9472, 6694}},
    {{30676, 26613, 5553, 7488, -3981, -12459}, {-16120, -11991, -17699, -17110, 20505, 28479}, {-23037, -18910, -9, -13765, 9992, 6190}, {-23037, -18910, -9, -13765, 9992, 6190}},
    {{15672, 15673, 15676, 15674, 15675, 15671}, {15666, 15667, 15670, 15668, 15669, 15665}, {15660, 15661, 15664, 15662, 15663, 15659}, {15660, 15661, 15664, 15662, 15663, 15659}},
    {{22800, -26120, 9919, -21432, -22144, 32349}, {-20949, -16886, 5865, -27666, 32477, 16891}, {-30521, -26394, -13063, 31539, -27136, -22234}, {-30521, -26394, -13063, 31539, -27136, -22234}},
    {{-22772, 12148, -13997, -28570, -23915, 17011}, {-23234, -19169, -27715, 28146, -32575, -16409}, {30427, 26362, 8981, 18205, -21970, -27384}, {30427, 26362, 8981, 18205, -21970, -27384}},
    {{15678, 15679, 15677, 15680, 15682, 15681}, {15684, 15685, 15688, 15686, 15687, 15683}, {15690, 15691, 15694, 15692, 15693, 15689}, {15690, 15691, 15694, 15692, 15693, 15689}},
    {{-31818, 23115, 22497, 11291, 26132, -498}, {25023, 29086, 26599, 18760, -23429, -25763}, {21089, 16960, -16985, -1184, 5715, 10613}, {21089, 16960, -16985, -1184, 5715, 10613}},
    {{5076, 10476, -26155, 28567, -32092, -17022}, {-22904, -18775, 28540, -3533, 7936, 8230}, {-5862, -1733, 29587, -18196, 21983, 27385}, {-5862, -1733, 29587, -18196, 21983, 27385}}
  };

  /**
   * Path polylines of (x, y) offsets from origin, one row per animal group, used when the animal
   * type has fullPaths set. The first and last x values bound the walkable range, so pathLength is
   * last x minus first x. For row 0 that is 800 - 270 = 530.
   */
  private static int[][][] pathsFull = {
    {{270, 308}, {460, 310}, {634, 320}, {800, 280}},
    {{318, 335}, {310, 310}, {420, 280}, {460, 260}, {634, 260}, {800, 280}},
    {{320, 335}, {350, 320}, {380, 290}, {410, 270}, {460, 240}, {634, 260}, {800, 280}},
    {{330, 310}, {460, 280}, {634, 240}, {800, 280}},
    {{320, 335}, {460, 290}, {634, 240}, {800, 280}},
    {{300, 320}, {460, 290}, {634, 280}, {815, 265}},
    {{360, 315}, {460, 270}, {634, 220}, {660, 260}, {700, 280}, {750, 285}, {800, 280}},
    {{330, 320}, {460, 280}, {634, 260}, {800, 280}},
    {{310, 280}, {460, 290}, {634, 285}, {800, 280}},
    {{330, 364}, {360, 345}, {400, 315}, {460, 270}, {500, 250}, {634, 260}, {800, 280}},
    {{295, 350}, {320, 300}, {360, 260}, {460, 230}, {634, 250}, {800, 280}},
    {{295, 350}, {460, 290}, {634, 260}, {800, 280}},
    {{295, 342}, {360, 270}, {460, 240}, {634, 240}, {800, 280}},
    {{315, 320}, {460, 270}, {634, 260}, {750, 240}},
    {{320, 302}, {380, 280}, {460, 240}, {634, 240}, {700, 235}},
    {{295, 350}, {460, 290}, {634, 260}, {800, 280}},
    {{295, 350}, {460, 290}, {634, 260}, {800, 280}},
    {{295, 350}, {460, 290}, {634, 260}, {800, 280}},
    {{320, 335}, {460, 290}, {634, 240}, {800, 280}},
    {{365, 370}, {380, 355}, {385, 340}, {385, 330}, {390, 330}, {395, 325}, {395, 320}, {400, 320}, {405, 310}, {405, 290}, {400, 290}, {420, 280}, {460, 260}, {634, 260}, {800, 280}}
  };

  /**
   * Same shape as pathsFull, used when fullPaths is false. Both tables are shared across
   * instances, so scaleTables halving them affects every lot.
   */
  private static int[][][] pathsHalf = {
    {{270, 308}, {460, 310}, {634, 320}, {800, 280}},
    {{305, 340}, {460, 320}, {634, 330}, {800, 280}},
    {{300, 338}, {460, 335}, {634, 325}, {800, 280}},
    {{310, 312}, {460, 335}, {634, 320}, {800, 280}},
    {{310, 335}, {460, 360}, {634, 320}, {800, 280}},
    {{300, 325}, {460, 340}, {634, 330}, {815, 265}},
    {{280, 318}, {460, 358}, {634, 345}, {800, 288}},
    {{270, 322}, {460, 335}, {634, 330}, {800, 280}},
    {{270, 285}, {460, 310}, {634, 305}, {800, 280}},
    {{298, 365}, {460, 350}, {634, 330}, {800, 280}},
    {{265, 351}, {460, 320}, {634, 330}, {800, 280}},
    {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}},
    {{270, 343}, {360, 370}, {460, 380}, {634, 330}, {800, 280}},
    {{300, 330}, {460, 290}, {634, 285}, {750, 250}},
    {{342, 323}, {360, 330}, {460, 320}, {634, 300}, {680, 260}},
    {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}},
    {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}},
    {{265, 351}, {460, 365}, {500, 365}, {560, 340}, {634, 320}, {800, 280}},
    {{310, 335}, {460, 360}, {634, 320}, {800, 280}},
    {{340, 385}, {350, 385}, {360, 380}, {370, 380}, {380, 375}, {390, 375}, {420, 370}, {450, 365}, {500, 360}, {550, 360}, {600, 350}, {650, 340}, {700, 320}, {750, 300}, {800, 280}}
  };

  /**
   * Upper bound on progress moved per 33 ms of update time while walking. scaleTables halves it to
   * 2 alongside the path tables.
   */
  private static int maxStep = 4;
  /**
   * Per [group][variant] speed factor over 65536 that multiplies the walk distance. For example,
   * 65000 moves about 0.99 of the capped distance.
   */
  public static int[][] speedScale = {{0, 0, 0, 0}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {35769, 34000, 34000, 34000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}};
  /**
   * Per [group][variant] zoom passed to the animal sprite in the constructor.
   */
  public static int[][] statsTable = {{0, 0, 0, 0}, {45322, 42500, 32769, 32769}, {50598, 47500, 32769, 32769}, {40322, 37500, 28769, 28769}, {48598, 45500, 36769, 36769}, {35769, 34000, 28000, 28000}, {52982, 49000, 58769, 58769}, {56705, 53500, 43769, 43769}, {54428, 52000, 55769, 55769}, {52875, 49500, 34769, 34769}, {46770, 43500, 58769, 58769}, {45770, 42500, 57769, 57769}, {42770, 39500, 56769, 56769}, {60000, 55770, 42500, 42500}, {48770, 45500, 60000, 60000}, {45770, 42500, 57769, 57769}, {45770, 42500, 57769, 57769}, {45770, 42500, 57769, 57769}, {48598, 45500, 36769, 36769}, {65000, 61000, 53000, 50000}};
  /**
   * Reaction sound per animal group, queued in onTap.
   */
  public static int[] soundIds = {1337, 1281, 1282, 1280, 1278, 1279, 1339, 1399, 1400, 1398, 1396, 1405, 1406, 1401, 1397, 1404, 1402, 1403, 1388, 1389};
  /**
   * Fence frames. Frame 0 shows the countdown while building, and frames 1 and 2 mark a finished
   * lot for fullPaths and other animals.
   */
  public static short[] fenceFrames = {12904, 15884, 15883};
  /**
   * Margin added on every side of the 1280x768 view when draw builds touchRect. The vertical
   * margin uses this same value.
   */
  private static int originOffsetX = 640;
  private static int tickInterval = 8;
  /**
   * Set on the first scaleTables call whether or not scaling happened, so the config flag is only
   * consulted once per process.
   */
  private static boolean tablesScaled = false;
  private int tickCounter;
  private Vector2i pathStart;
  private Vector2i pathEnd;
  private LongShortRecord lot;
  /**
   * attractionNr % 2, compared with the parity argument of draw so each lot is drawn in only one
   * of two passes.
   */
  private int parity;
  /**
   * Fades the animal's alpha toward 0 or 255 depending on ZooLayoutManager.isIdle.
   */
  private Interpolator alphaTimer;
  private Vector2i lotCenter;
  private int[][] pathPoints;
  private int pathLength;
  private Vector2i origin;
  private Sprite sprite;
  private Sprite fenceSprite;
  private Sprite shadowSprite;
  /**
   * Current distance along the path, measured in x units from the first path point. targetProgress
   * is where the walk in state 3 stops.
   */
  private int progress;
  private int targetProgress;
  private int state;
  /**
   * State to enter when the current animation or walk ends. Each such transition resets it to 1,
   * so chains are at most one step long.
   */
  private int nextState;
  /**
   * Filled in by draw and also read by update, so update's culling uses the bounds from the most
   * recent draw.
   */
  private Rect2 touchRect;

  public ZooLotController(LongShortRecord lotRecord) {
    // Must run before pathLength is derived, so the first lot already measures the halved tables
    // when scaling applies.
    this.scaleTables();
    this.tickCounter = 0;
    this.pathStart = new Vector2i();
    this.pathEnd = new Vector2i();
    this.lot = lotRecord;
    this.parity = this.lot.attractionNr % 2;
    this.alphaTimer = new Interpolator(0, 15);
    this.lotCenter = WallSprite.positionOf(lotRecord.attractionNr);
    AnimalType animalType = Game.zooData.animals[lotRecord.animalType];
    boolean useFullPaths = animalType.fullPaths;
    int group = animalType.group;
    // Picks the group's row. pathPoints aliases the shared static array rather than a private
    // copy.
    this.pathPoints = useFullPaths ? pathsFull[group] : pathsHalf[group];
    // For example, pathsHalf row 1 gives 800 - 305 = 495, or 400 - 152 = 248 after halving.
    this.pathLength = this.pathPoints[this.pathPoints.length - 1][0] - this.pathPoints[0][0];
    this.origin = new Vector2i(ZooLayoutManager.positionFor(this.lot.attractionNr));
    this.sprite = new Sprite(spriteFrames[animalType.group][animalType.variant]);
    this.sprite.setZoom(statsTable[animalType.group][animalType.variant]);
    // Random animation speed and facing keep neighbouring animals from moving in lockstep.
    this.sprite.setAnimationSpeed(MersenneRandom.nextRange(0, 500));
    this.sprite.flipped = MersenneRandom.nextRange(0, 1) == 0;
    this.sprite.setTransform(6271);
    this.sprite.setCurrentPosition(114, 193);
    this.sprite.setPosition(this.origin);
    this.fenceSprite = new Sprite(fenceFrames);
    this.fenceSprite.setPosition(this.lotCenter);
    this.fenceSprite.setFrame(0);
    this.fenceSprite.setTransform(6271);
    this.shadowSprite = new Sprite((short) 15629);
    // The shadow sprite sits at a fixed (640, 320) offset from origin and stays hidden until
    // finishConstruction shows it.
    this.shadowSprite.setPosition(this.origin.x + 640, this.origin.y + 320);
    this.shadowSprite.visible = false;
    this.shadowSprite.setTransform(6202);
    // Starts each animal at a random point along its path instead of at the first point.
    this.progress = MersenneRandom.nextRange(0, this.pathLength);
    this.targetProgress = 0;
    // Delivered lots start idle. The branch below overrides state to 0 for lots still under
    // construction.
    this.nextState = this.state = 1;
    if (!lotRecord.isDelivered) {
      this.state = 0;
      // Fence frame 0 carries the countdown in draw. Once finishTime has passed, the frame
      // switches to 1 or 2 by fullPaths, the same choice update makes in state 0.
      if (CurrencyLedger.getElapsedSeconds() < this.lot.finishTime) {
        this.fenceSprite.setFrame(0);
      } else if (Game.zooData.animals[this.lot.animalType].fullPaths) {
        this.fenceSprite.setFrame(1);
      } else {
        this.fenceSprite.setFrame(2);
      }

      // While building, the animal is hidden and parked at the lot center.
      this.sprite.visible = false;
      this.sprite.setPosition(this.lotCenter);
    }

    this.touchRect = new Rect2();
  }

  /**
   * Sets the state and the sprite frame for it. Frames 0 to 5 correspond to states 1 to 6.
   */
  private void setState(int newState) {
    this.state = newState;
    switch(this.state) {
      case 1:
        this.sprite.setFrame(0);
        break;
      case 2:
        this.sprite.setFrame(1);
        break;
      case 3:
        // Faces the animal left when it will walk toward a smaller progress. Callers must
        // therefore set targetProgress before calling this with state 3.
        this.sprite.flipped = this.targetProgress < this.progress;
        this.sprite.setFrame(2);
        break;
      case 4:
        this.sprite.setFrame(3);
        break;
      case 5:
        // Entering states 5 and 6 claims the layout range for slot 0 or 1. The matching
        // setObjectState call happens when the animation ends, or in onTap when a tap cuts it short.
        ZooLayoutManager.setObjectRange(this.lot.attractionNr, this.lot.animalType, 0);
        this.sprite.flipped = false;
        this.sprite.setFrame(4);
        break;
      case 6:
        ZooLayoutManager.setObjectRange(this.lot.attractionNr, this.lot.animalType, 1);
        this.sprite.flipped = false;
        this.sprite.setFrame(5);
    }

  }

  // Halves the shared path tables and the step limit once, when the config flag is set.
  private static void scaleTables() {
    if (!tablesScaled && ServerConfig.tutorialDone) {
      for(int i = 0; i < pathsFull.length; ++i) {
        for(int j = 0; j < pathsFull[i].length; ++j) {
          pathsFull[i][j][0] /= 2;
          pathsFull[i][j][1] /= 2;
        }
      }

      for(int i = 0; i < pathsHalf.length; ++i) {
        for(int j = 0; j < pathsHalf[i].length; ++j) {
          pathsHalf[i][j][0] /= 2;
          pathsHalf[i][j][1] /= 2;
        }
      }

      maxStep /= 2;
    }

    tablesScaled = true;
  }

  public final int getSpecies() {
    return this.lot.animalType;
  }

  public final Vector2i getPosition() {
    return this.sprite.getPosition();
  }

  public final void onTap() {
    // State 4 is the tap reaction itself, so repeated taps during it are ignored.
    if (this.state != 4) {
      if (this.state == 0) {
        // A finished timer completes the lot directly. Otherwise the confirm screen receives this
        // controller, presumably to call finishConstruction after payment.
        if (CurrencyLedger.getElapsedSeconds() >= this.lot.finishTime) {
          this.finishConstruction();
        } else {
          ScreenManager.push(new ConfirmUpgradeScreen(this));
        }
      } else {
        // Maps state 5 to slot 0 and state 6 to slot 1, releasing the slot that setState claimed.
        if (this.state == 5 || this.state == 6) {
          ZooLayoutManager.setObjectState(this.lot.attractionNr, this.state - 5);
        }
        this.nextState = 1;
        this.sprite.setFrame(3);
        ActionQueue.registerDefault(soundIds[Game.zooData.animals[this.lot.animalType].group]);
        // Assigned directly rather than through setState, since frame 3 is already set and no slot
        // needs claiming.
        this.state = 4;
      }
    }

  }

  /**
   * Advances the lot by dt milliseconds. All logic, positioning and fading is skipped while the
   * shadow sprite's check against touchRect returns false.
   */
  public final void update(int dt) {
    if (this.shadowSprite.draw(this.touchRect)) {
      switch(this.state) {
        case 0:
          // Switches the fence to its finished frame once the timer passes, without completing the
          // lot. Completion waits for a tap.
          if (CurrencyLedger.getElapsedSeconds() >= this.lot.finishTime) {
            if (Game.zooData.animals[this.lot.animalType].fullPaths) {
              this.fenceSprite.setFrame(1);
            } else {
              this.fenceSprite.setFrame(2);
            }
          }
          break;
        case 1:
          ++this.tickCounter;
          // A behaviour roll is made only every tickInterval (8) updates, and then only when
          // nextRange(0, 16) returns 0.
          if (this.tickCounter >= tickInterval) {
            this.tickCounter = 0;
            if (MersenneRandom.nextRange(0, 16) == 0) {
              // The roll in [0, 1) splits as follows: below 0.33 walks to a random point, up to
              // 0.5 plays animation 2, up to 0.7 plays animation 4, and up to 0.85 tries the path
              // end with state 5. The remainder tries the path start with state 6.
              float roll = (float)MersenneRandom.nextRange(0, 65536) / 65536.0F;
              if (roll < 0.33F) {
                this.targetProgress = MersenneRandom.nextRange(0, this.pathLength);
                this.setState(3);
              } else if (roll < 0.5F) {
                this.sprite.setFrame(1);
                this.setState(2);
              } else if (roll < 0.7F) {
                this.sprite.setFrame(3);
                this.setState(4);
              } else if (roll < 0.85F) {
                // Only walks to the end when layout slot 0 is free. If it is taken, this tick does
                // nothing and the animal stays idle.
                if (!ZooLayoutManager.checkState(this.lot.attractionNr, 0)) {
                  this.targetProgress = this.pathLength;
                  this.setState(3);
                  // Set after setState(3), because that call does not touch nextState. The walk
                  // then ends in state 5.
                  this.nextState = 5;
                }
              } else if (!ZooLayoutManager.checkState(this.lot.attractionNr, 1)) {
                this.targetProgress = 0;
                this.setState(3);
                this.nextState = 6;
              }
            }
          }
          break;
        case 2:
          if (this.sprite.animation.advance()) {
            this.setState(this.nextState);
            this.nextState = 1;
          }
          break;
        case 3:
          if (this.progress != this.targetProgress) {
            AnimalType animal = Game.zooData.animals[this.lot.animalType];
            // Example: maxStep 4, a gap of 10 and dt 33 give a distance of 4. With a scale of
            // 65000 the speed is about 3.97, and the int cast moves progress by 3.
            float distance = (float)Math.min(maxStep, Math.abs(this.progress - this.targetProgress)) * ((float)dt / 33.0F);
            // The floor of 1 keeps progress moving even when the scale row is 0 or the gap is
            // small; capped at the gap, the walk always lands on targetProgress.
            float speed = Math.min((float)Math.abs(this.progress - this.targetProgress), Math.max(1.0F, (float)speedScale[animal.group][animal.variant] / 65536.0F * distance));
            if (this.progress < this.targetProgress) {
              this.progress = (int)speed + this.progress;
            } else {
              this.progress -= (int)speed;
            }
          } else {
            // On arrival the pending state is entered. For a walk started in state 1, that is
            // state 5, 6 or plain idle.
            this.setState(this.nextState);
            this.nextState = 1;
          }
          break;
        case 4:
          if (this.sprite.animation.advance()) {
            this.setState(this.nextState);
            this.nextState = 1;
          }
          break;
        case 5:
          if (this.sprite.animation.advance()) {
            // The animation finished on its own, so this releases slot 0 that entering state 5
            // claimed.
            ZooLayoutManager.setObjectState(this.lot.attractionNr, 0);
            this.setState(this.nextState);
            this.nextState = 1;
          }
          break;
        case 6:
          if (this.sprite.animation.advance()) {
            ZooLayoutManager.setObjectState(this.lot.attractionNr, 1);
            this.setState(this.nextState);
            this.nextState = 1;
          }
      }

      if (this.state != 0) {
        // Place the sprite on the path segment that contains the current progress.
        int targetX = Math.max(this.pathPoints[0][0] + 1, this.pathPoints[0][0] + this.progress);
        this.pathStart.setXY(0, 0);
        this.pathEnd.setXY(0, 0);
        int searchIndex = 0;

        // Takes the first point whose x reaches targetX. The segment from the previous point to it
        // is linearly interpolated.
        while(searchIndex < this.pathPoints.length) {
          if (this.pathPoints[searchIndex][0] >= targetX) {
            this.pathStart.x = this.pathPoints[searchIndex - 1][0];
            this.pathStart.y = this.pathPoints[searchIndex - 1][1];
            this.pathEnd.x = this.pathPoints[searchIndex][0];
            this.pathEnd.y = this.pathPoints[searchIndex][1];
            break;
          }

          ++searchIndex;
        }

        // Example: row 0 unscaled with progress 95 gives targetX 365 on segment (270, 308)-(460,
        // 310). slope is 2/190 and dx is 95, so posX = origin.x + 365 and posY is about origin.y +
        // 309.
        float slope = ((float)this.pathEnd.y - (float)this.pathStart.y) / ((float)this.pathEnd.x - (float)this.pathStart.x);
        float dx = (float)(targetX - this.pathStart.x);
        int posX = (int)(dx + (float)(this.origin.x + this.pathStart.x));
        int posY = (int)(slope * dx + (float)(this.origin.y + this.pathStart.y));
        this.sprite.setPosition(posX, posY);
      } else {
        this.sprite.setPosition(this.lotCenter);
      }

      this.alphaTimer.advance();
      // Fades the animal out while the layout manager reports the lot idle, and back to full
      // opacity otherwise.
      if (ZooLayoutManager.isIdle(this.lot.attractionNr)) {
        this.alphaTimer.setTarget(0);
      } else {
        this.alphaTimer.setTarget(255);
      }

      this.sprite.alpha = this.alphaTimer.value;
      // Animation frames advance only while the animal overlaps touchRect.
      if (this.sprite.draw(this.touchRect)) {
        this.sprite.advance(dt);
        this.fenceSprite.advance(dt);
        this.shadowSprite.advance(dt);
      }

    }
  }

  /**
   * Draws the lot in the pass whose parity matches. It first rebuilds touchRect as the scrolled
   * view grown by 640 on each side, giving 2560 by 2048.
   */
  public final void draw(int parity, Vector2i scroll) {
    if (this.parity == parity) {
      this.touchRect.left = scroll.x - originOffsetX;
      this.touchRect.top = scroll.y - originOffsetX;
      this.touchRect.right = this.touchRect.left + 1280 + originOffsetX * 2;
      this.touchRect.bottom = this.touchRect.top + 768 + originOffsetX * 2;
      if (this.sprite.draw(this.touchRect)) {
        this.sprite.drawLayers(scroll, 0);
      }

      if (this.fenceSprite.draw(this.touchRect)) {
        this.fenceSprite.drawLayers(scroll, 0);
        // The countdown shows only on fence frame 0 while time remains. After finishConstruction
        // sets finishTime to 0, remaining is negative and the label disappears.
        if (this.fenceSprite.currentIndex == 0) {
          int remaining = (int)(this.lot.finishTime - CurrencyLedger.getElapsedSeconds());
          if (remaining > 0) {
            String timeStr = CurrencyLedger.formatDuration(remaining);
            Vector2i labelPos = new Vector2i(this.lotCenter);
            // Centres the 852-wide label box on the lot (852 / 2 = 426) and places it 74 above the
            // lot center.
            labelPos.x -= 426;
            labelPos.y -= 74;
            FogGrid.drawText(labelPos.x - scroll.x, labelPos.y - scroll.y, 852, 25, "" + timeStr, 2, 0, 99, true);
          }
        }
      }

      this.shadowSprite.draw(scroll);
    }

  }

  /**
   * Hit test for taps. A fully faded-out animal, whose alpha target is 0, never counts as hit.
   */
  public final boolean isOver(Rect2 rect) {
    return this.sprite.draw(rect) && this.alphaTimer.target > 0;
  }

  public final int getLotId() {
    return this.lot.attractionNr;
  }

  /**
   * Completes a lot under construction. Calls in any other state do nothing, so a second call
   * cannot charge twice.
   */
  public final void finishConstruction() {
    if (this.state == 0) {
      // The cost must be computed before finishTime is cleared below, or it would always come out
      // as 0.
      int cost = this.computeRemainingCost();
      Game.recordEvent(0, cost, 0, "Finish zoo lot construction");
      // Submits the collect request with the remaining cost computed above. Delivery flags are
      // updated locally right after, without waiting for a result.
      CurrencyLedger.submitImmediate(ServerConfig.zooService.collect(ServerConfig.gameData.lotCatalog, this.lot.attractionNr, cost));
      this.lot.isDelivered = true;
      this.lot.finishTime = 0L;
      this.shadowSprite.visible = true;
      this.shadowSprite.setAnimationSpeed(0);
      this.fenceSprite.setFrame(0);
      this.sprite.visible = true;
      // For animals without full paths, frees the first lots entry bound to this lot and taps it
      // in the layout manager.
      if (!Game.zooData.animals[this.lot.animalType].fullPaths) {
        for(int slot = 0; slot < Game.GameData.lots.length; ++slot) {
          if (Game.GameData.lots[slot].lotId == this.lot.attractionNr) {
            Game.GameData.lots[slot].lotId = -1;
            Game.GameData.lots[slot].slotId = -1;
            break;
          }
        }

        ZooLayoutManager.tapObject(this.lot.attractionNr);
      }

      // Assigned directly, so the sprite keeps its current frame until the next setState.
      this.state = 1;
      ActionQueue.registerDefault(1387);
    }

  }

  /**
   * Converts the seconds left until finishTime into a cost via getRewardForSeconds, capped by
   * rewardTimeLimit. A passed or cleared timer costs 0.
   */
  public final int computeRemainingCost() {
    long remaining = Math.max(0L, this.lot.finishTime - CurrencyLedger.getElapsedSeconds());
    return remaining > 0L ? CurrencyLedger.getRewardForSeconds((int)remaining, Game.zooData.rewards.rewardTimeLimit) : 0;
  }
}
