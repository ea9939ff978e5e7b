package com.raldania.circulate;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.RandomUtil;
import unnamed.DebugOverlay;
import unnamed.KeyQueue;
import unnamed.RecordStorage;

public final class CirculateCanvas extends Canvas {
   static boolean running;                  // 主循环是否运行
   public static int lastKeyCode;           // 最近一次按键码
   public static long lastKeyTime = 0L;     // 最近一次按键时间戳
   public static long frameTime;            // 当前帧的系统毫秒时间戳
   public GameMIDlet midlet;
   public SceneRenderer renderer;
   public SoundPlayer soundPlayer;
   public static boolean soundOn = false;    // 声音开关
   public static boolean vibrateOn = false;  // 震动开关
   public static boolean controlSchemeOne = true; // 操作方案是否为方案一
   public static int loadProgress = 0;       // 加载进度
   public static int loadTotal = 1;          // 加载总步数
   private static int cheatIndex = 0;        // 作弊码匹配进度
   private static boolean cheatUnlocked = false;    // 作弊码是否已激活
   public static boolean editorMode = false;
   private static boolean showDebug = false;        // 是否显示调试信息
   public static boolean overlayEnabled = false;
   public static int paintCount = 0;         // paint 计数器
   public static int frameCounter = 0;       // 帧计数器
   private static int previousScreen = 0;    // 显示横屏提示前的页面
   public static int screenState = 0;        // 当前主流程状态
   private static int loadStep = 0;          // 资源加载步骤
   private static KeyQueue keyQueue = null;
   private static Font smallFont;
   private static Font largeFont;
   public static int screenWidth;            // 画布宽度
   public static int screenHeight;           // 画布高度
   public static int background;
   public static int nextBackground;
   public static int transitionFrom;
   public static int transitionTo;
   public static int transitionStep;
   public static boolean inTransition;
   public static int transitionType;
   public static int nextTransitionType;          // 关卡切换方向（-1/0/1）
   private static boolean holdingUp;         // 菜单按住向上
   private static boolean holdingDown;       // 菜单按住向下
   public static boolean rotatingCw;
   public static boolean rotatingCcw;
   private static long rotateStartTime;      // 旋转计时
   private static long repeatTime;           // 连发键计时
   private static int scrollIndex;           // 滚动位置

   // === 布局 ===
   public static int[] curX;
   public static int[] targetX;
   public static int[] curY;
   public static int[] targetY;
   public static int[] sizeW;
   public static int[] sizeH;
   private static int[] targetW;
   private static int[] targetH;
   private static boolean[] visible;
   public static boolean animating;

   public static ListState menuPanel;         // 菜单面板
   private static CirculateScreen gameBoard;
   public static LevelSelectScreen trophyScreen;
   public static GameWorld world;          // 游戏关卡
   public static Stopwatch stopwatch;             // 特效管理器
   public static long timeLimit;

   // === 关卡数据 ===
   public static String[] levelFiles;
   public static String[] levelTitles;
   public static String[] levelHints;
   public static int[] levelThumbnails;
   public static int[] levelBackgrounds;
   public static int currentLevel;
   public static String resultTime;
   public static long resultMillis;
   public static int resultScore;
   public static int resultStars;
   public static int[] levelStarsNeeded;
   public static long[] levelTimes;
   public static int[] levelScores;
   public static int[] levelBestStars;
   public static int[] levelSolved;
   public static int totalStars;
   public static int totalScore;
   public static int solvedCount;
   public static int perfectCount;

   // === 成就 ===
   public static String[] trophyNames;
   public static String[] trophyDescriptions;
   public static boolean[] trophyVisible;
   public static boolean[] trophyEarned;
   public static int[] trophyPoints;
   public static int[] trophyThresholds;
   public static int[] trophyProgress;
   public static boolean[] trophyPending;     // 待显示成就
   public static int pendingTrophy;           // 当前显示成就
   public static int earnedTrophyCount;       // 获得成就数
   public static int earnedPoints;            // 获得分数

   // === 状态 ===
   public HelpScreen helpScreen = null;      // 操作说明
   public boolean helpActive = false;        // 是否显示操作说明
   private int splashSteps = 0;              // 开屏状态总数
   private int splashStep = 0;               // 开屏状态
   public int accentColor = 0xffffff;
   public long splashLastTime = 0L;
   private long splashInterval = 3000L;      // 开屏自动切换时长
   public boolean showPortalItem = true;       // 是否显示入口菜单项
   private String gameUrl = null;            // 入口页面地址
   private String portalLabel = null;        // 入口文字
   public Image splashImage = null;          // 开屏图
   public int textBoxLine = 0;
   private long levelStartTime = 0L;         // 关卡介绍开始时间
   private int configParseIndex;             // 当前解码位置

   static {
      (smallFont = Font.getFont(0, 1, 8)).getHeight();
      (largeFont = Font.getFont(0, 1, 0)).getHeight();
      screenWidth = 0;
      screenHeight = 0;
      background = 0;
      nextBackground = 0;
      transitionFrom = 0;
      transitionTo = 0;
      transitionStep = 0;
      inTransition = false;
      transitionType = 0;
      nextTransitionType = 0;
      holdingUp = false;
      holdingDown = false;
      rotatingCw = false;
      rotatingCcw = false;
      rotateStartTime = 0L;
      repeatTime = 0L;
      scrollIndex = 0;
      curX = new int[9];
      targetX = new int[9];
      curY = new int[9];
      targetY = new int[9];
      sizeW = new int[9];
      sizeH = new int[9];
      targetW = new int[9];
      targetH = new int[9];
      visible = new boolean[9];
      animating = true;
      timeLimit = 600000L;
      levelFiles = null;
      levelTitles = new String[50];
      levelHints = new String[50];
      levelThumbnails = new int[50];
      levelBackgrounds = new int[50];
      currentLevel = 0;
      resultTime = null;
      resultMillis = 0L;
      resultScore = 0;
      resultStars = 0;
      levelStarsNeeded = new int[50];
      levelTimes = new long[50];
      levelScores = new int[50];
      levelBestStars = new int[50];
      levelSolved = new int[50];
      totalStars = 0;
      totalScore = 0;
      solvedCount = 0;
      perfectCount = 0;
      trophyNames = new String[25];
      trophyDescriptions = new String[25];
      trophyVisible = new boolean[25];
      trophyEarned = new boolean[25];
      trophyPoints = new int[25];
      trophyThresholds = new int[25];
      trophyProgress = new int[25];
      trophyPending = new boolean[25];
      pendingTrophy = 0;
      earnedTrophyCount = 0;
      earnedPoints = 0;
   }

   public CirculateCanvas(GameMIDlet midlet) {
      this.setFullScreenMode(true);
      GameTexts.wrapHelpText();
      this.midlet = midlet;
      this.renderer = new SceneRenderer(this);
      keyQueue = new KeyQueue();
      stopwatch = new Stopwatch();
      this.soundPlayer = new SoundPlayer();
      vibrateOn = true;

      // 读取配置
      try {
         DataInputStream stream;
         if ((stream = RecordStorage.load("Config")) == null) {
            saveConfig();
         } else {
            String data = stream.readUTF();
            stream.close();
            this.configParseIndex = 0;
            System.out.println("*** loadConfig() ***");
            currentLevel = Integer.parseInt(this.nextToken(data));
            controlSchemeOne = Integer.parseInt(this.nextToken(data)) == 1;
            vibrateOn = Integer.parseInt(this.nextToken(data)) == 1;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.renderer.loadGameData();
      SceneRenderer.loadResource(0, 2);
      SceneRenderer.loadResource(7, 1);
      SceneRenderer.loadResource(6, 1);
      this.helpScreen = new HelpScreen(this.midlet);
      this.splashSteps = 2;
      if (this.splashSteps != 0 && this.splashSteps != 1 && this.splashSteps != 2 && this.splashSteps != 3) {
         this.splashStep = 1;
      } else {
         this.splashStep = 0;
      }

      try {
         this.splashImage = Image.createImage("/sp.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.showPortalItem = true;
      this.portalLabel = "QQ游戏中心";
      this.gameUrl = "http://g.qq.com/g/s?aid=g_index&cid=kjavagame";
      this.accentColor = 0xFF9000;
      screenState = 2;
      this.splashLastTime = System.currentTimeMillis();
   }

   private void handleMenuNavigation() {
      while (keyQueue.hasEvents()) {
         char key = keyQueue.nextKey();
         if (keyQueue.eventType() == 0) {
            switch (key) {
            case '\u0001':
            case '\u0002':
            case '5':
               this.textBoxLine = 0;
               if (screenState == 21) {
                  screenState = 20;
                  menuPanel.state = 2;
                  menuPanel.placePage(2, 0, 80);
                  menuPanel.showPage(2);
                  continue;
               }

               screenState = 5;
               menuPanel.state = 2;
               menuPanel.showPage(0);
               if (screenState == 11) {
                  this.textBoxLine = 0;
                  menuPanel.selectItem(menuPanel.indexOf(SceneRenderer.texts[15]));
                  continue;
               }

               if (screenState == 12) {
                  this.textBoxLine = 0;
                  menuPanel.selectItem(menuPanel.indexOf(SceneRenderer.texts[16]));
                  continue;
               }

               continue;
            case '\u0005':
            case '2':
               holdingDown = false;
               holdingUp = true;
               repeatTime = frameTime + 200L;
               menuPanel.scrollOffset = Math.max(0, menuPanel.scrollOffset - 1);
               if (this.textBoxLine > 0) {
                  --this.textBoxLine;
               }
               continue;
            case '\u0006':
            case '8':
               holdingDown = true;
               holdingUp = false;
               repeatTime = frameTime + 200L;
               menuPanel.scrollOffset++;
               if (this.textBoxLine + ListState.visibleItems < ListState.itemCount) {
                  ++this.textBoxLine;
               }
               continue;
            default:
               continue;
            }
         } else {
            holdingUp = false;
            holdingDown = false;
            keyQueue.clear();
         }
      }
   }

   private void handleMenuInput() {
      while (keyQueue.hasEvents()) {
         char key = keyQueue.nextKey();
         if (keyQueue.eventType() == 0) {
            checkCheatCode(key);
            if (screenState == 5) {
               switch (key) {
               case '\u0000':
               case '\u0002':
               case '5':
                  if (menuPanel.selectedItem().equals(SceneRenderer.texts[11])) {
                     screenState = 6;
                     menuPanel.state = 2;
                     menuPanel.slideOutPage(0, Animation.freeParticles / 6);
                     gameBoard.resetDefaultLayout();
                     lastKeyTime = 0L;
                     nextBackground = levelBackgrounds[currentLevel];
                     transitionType = 0;
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[13])) {
                     screenState = 7;
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[14])) {
                     screenState = 10;
                     menuPanel.state = 2;
                     menuPanel.slideOutPage(0, Animation.freeParticles / 6);
                     menuPanel.placePage(1, 0, 80);
                     menuPanel.showPage(1);
                     menuPanel.selectItem(0);
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[15])) {
                     screenState = 11;
                     menuPanel.state = 3;
                     menuPanel.showText(SceneRenderer.texts[15], SceneRenderer.texts[33], 10, (screenHeight - screenHeight / 2) / 2 + 16, 220, 2 * screenHeight / 3 - 20);
                     trophyVisible[17] = true;
                     trophyEarned[17] = true;
                     earnedTrophyCount = RandomUtil.countTrue(trophyEarned);
                     earnedPoints = sumTrophyPoints();
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[16])) {
                     screenState = 11;
                     menuPanel.state = 3;
                     menuPanel.showText(SceneRenderer.texts[16], SceneRenderer.texts[34], 10, (screenHeight - screenHeight / 2) / 2 + 16, 220, 2 * screenHeight / 3 - 20);
                     trophyVisible[18] = true;
                     trophyEarned[18] = true;
                     earnedTrophyCount = RandomUtil.countTrue(trophyEarned);
                     earnedPoints = sumTrophyPoints();
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[17])) {
                     screenState = 14;
                     menuPanel.state = 4;
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[12])) {
                     try {
                        SoundPlayer.stopMidi(SoundPlayer.currentMusic);
                        this.midlet.platformRequest(this.gameUrl);
                        this.midlet.notifyDestroyed();
                     } catch (Exception e) {
                        // The address could not be opened: the game stays on the menu, with its music.
                        if (soundOn) {
                           this.soundPlayer.playMidi(0, -1);
                        }
                     }
                  }
                  continue;
               case '\u0003':
               case '4':
                  menuPanel.previousItem();
                  continue;
               case '\u0004':
               case '6':
                  menuPanel.nextItem();
                  continue;
               case '*':
                  if (cheatUnlocked) {
                     showDebug = !showDebug;
                  }
                  continue;
               default:
                  continue;
               }
            }

            if (screenState == 7) {
               switch (key) {
               case '\u0000':
               case '\u0002':
               case '5':
                  if (trophyVisible[LevelSelectScreen.selectedIndex]) {
                     screenState = 8;
                  }
                  continue;
               case '\u0001':
                  screenState = 5;
                  continue;
               case '\u0005':
               case '2':
                  LevelSelectScreen.selectPrevious();
                  continue;
               case '\u0006':
               case '8':
                  LevelSelectScreen.selectNext();
                  continue;
               default:
                  continue;
               }
            }

            if (screenState == 8) {
               switch (key) {
               case '\u0001':
               case '\u0002':
               case '5':
                  screenState = 7;
                  continue;
               default:
                  continue;
               }
            }

            if (screenState == 6) {
               switch (key) {
               case '\u0000':
               case '\u0002':
               case '5':
                  // 前一关未通过时不能进入
                  if (currentLevel != 0 && levelSolved[currentLevel - 1] != 1) {
                     continue;
                  }

                  if (helpScreen.step < 2 && currentLevel == 9) {
                     helpScreen.open(helpScreen.step);
                     this.helpActive = true;
                     return;
                  }

                  screenState = 15;
                  GameWorld.layoutPanels();
                  world.parseLevel(levelFiles[currentLevel]);
                  if (soundOn) {
                     SoundPlayer.stopMidi(SoundPlayer.currentMusic);
                  }

                  this.levelStartTime = System.currentTimeMillis();
                  continue;
               case '\u0001':
                  gameBoard.setAlternateLayout(1);
                  ListState.initDefaults();
                  lastKeyTime = 0L;
                  nextBackground = 5;
                  nextTransitionType = 0;
                  continue;
               case '\u0003':
               case '4':
                  gameBoard.selectPrevious();
                  nextBackground = levelBackgrounds[currentLevel];
                  nextTransitionType = 1;
                  continue;
               case '\u0004':
               case '6':
                  gameBoard.selectNext();
                  nextBackground = levelBackgrounds[currentLevel];
                  nextTransitionType = -1;
                  continue;
               default:
                  continue;
               }
            }

            if (screenState == 10) {
               switch (key) {
               case '\u0000':
               case '\u0002':
               case '5':
                  if (menuPanel.selectedItem().equals(SceneRenderer.texts[6])) {
                     screenState = 5;
                     menuPanel.state = 2;
                     menuPanel.slideOutPage(1, Animation.freeParticles / 6);
                     menuPanel.placePage(0, 0, 80);
                     menuPanel.showPage(0);
                     menuPanel.selectItem(menuPanel.indexOf(SceneRenderer.texts[14]));
                  } else if (menuPanel.selectedItem().startsWith(SceneRenderer.texts[21])) {
                     if (soundOn = !soundOn) {
                        menuPanel.setItem(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                        menuPanel.setItem(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                        menuPanel.setItemLabel(2, 3, "声音开启");
                        menuPanel.setItemLabel(1, 0, "声音开启");
                        this.soundPlayer.playMidi(0, -1);
                     } else {
                        menuPanel.setItem(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                        menuPanel.setItem(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                        menuPanel.setItemLabel(2, 3, "声音关闭");
                        menuPanel.setItemLabel(1, 0, "声音关闭");
                        SoundPlayer.stopMidi(SoundPlayer.currentMusic);
                     }
                  } else if (menuPanel.selectedItem().startsWith(SceneRenderer.texts[22])) {
                     if (vibrateOn = !vibrateOn) {
                        Display.getDisplay(this.midlet).vibrate(200);
                        menuPanel.setItem(1, 1, SceneRenderer.texts[22] + " " + SceneRenderer.texts[25]);
                        menuPanel.setItem(2, 4, SceneRenderer.texts[22] + " " + SceneRenderer.texts[25]);
                        menuPanel.setItemLabel(1, 1, "震动开启");
                        menuPanel.setItemLabel(2, 4, "震动开启");
                     } else {
                        menuPanel.setItem(1, 1, SceneRenderer.texts[22] + " " + SceneRenderer.texts[26]);
                        menuPanel.setItem(2, 4, SceneRenderer.texts[22] + " " + SceneRenderer.texts[26]);
                        menuPanel.setItemLabel(1, 1, "震动关闭");
                        menuPanel.setItemLabel(2, 4, "震动关闭");
                     }
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[19])) {
                     screenState = 13;
                     menuPanel.state = 4;
                  } else if (menuPanel.selectedItem().startsWith(SceneRenderer.texts[24].substring(0, 4)) || menuPanel.selectedItem().startsWith(SceneRenderer.texts[23].substring(0, 4))) {
                     int index;
                     if (controlSchemeOne = !controlSchemeOne) {
                        index = menuPanel.indexOf(SceneRenderer.texts[24]);
                        menuPanel.setItem(1, menuPanel.indexOf(SceneRenderer.texts[24]), SceneRenderer.texts[23]);
                        menuPanel.setItemLabel(1, index, "控制：一");
                     } else {
                        index = menuPanel.indexOf(SceneRenderer.texts[23]);
                        menuPanel.setItem(1, menuPanel.indexOf(SceneRenderer.texts[23]), SceneRenderer.texts[24]);
                        menuPanel.setItemLabel(1, index, "控制：二");
                     }
                  }
                  continue;
               case '\u0003':
               case '4':
                  menuPanel.previousItem();
                  continue;
               case '\u0004':
               case '6':
                  menuPanel.nextItem();
                  continue;
               case '\u0001':
                  screenState = 5;
                  menuPanel.state = 2;
                  menuPanel.slideOutPage(1, Animation.freeParticles / 6);
                  menuPanel.placePage(0, 0, 80);
                  menuPanel.showPage(0);
                  menuPanel.selectItem(menuPanel.indexOf(SceneRenderer.texts[14]));
                  continue;
               default:
                  continue;
               }
            }

            if (screenState == 13) {
               switch (key) {
               case '\u0001':
                  screenState = 10;
                  menuPanel.state = 2;
                  continue;
               case '\u0000':
                  // 清除全部进度
                  currentLevel = 0;

                  for (int i = 0; i < 50; ++i) {
                     levelTimes[i] = 0L;
                     levelScores[i] = 0;
                     levelBestStars[i] = 0;
                     levelSolved[i] = 0;
                  }

                  totalScore = RandomUtil.sum(levelScores);
                  totalStars = RandomUtil.sum(levelBestStars);

                  for (int i = 0; i < 25; ++i) {
                     trophyProgress[i] = 0;
                     trophyEarned[i] = false;
                     trophyVisible[i] = true;
                     trophyPending[i] = false;
                  }

                  earnedTrophyCount = RandomUtil.countTrue(trophyEarned);
                  earnedPoints = sumTrophyPoints();
                  trophyVisible[17] = false;
                  trophyVisible[18] = false;
                  trophyVisible[19] = false;
                  trophyVisible[20] = false;
                  trophyVisible[21] = false;
                  trophyVisible[22] = false;
                  trophyVisible[23] = false;
                  trophyVisible[24] = false;
                  saveScores();
                  saveTrophies();
                  screenState = 10;
                  menuPanel.state = 2;
               default:
                  continue;
               }
            }

            if (screenState == 14) {
               switch (key) {
               case '\u0001':
                  screenState = 5;
                  menuPanel.state = 2;
                  continue;
               case '\u0000':
                  saveConfig();
                  this.midlet.running = false;
                  running = false;
                  continue;
               default:
                  continue;
               }
            }
         }
      }
   }

   public final void checkTrophies(boolean advance) {
      pendingTrophy = -1;

      for (int i = 0; i < 25; ++i) {
         if (trophyPending[i]) {
            screenState = 9;
            pendingTrophy = i;
            trophyPending[i] = false;
            break;
         }
      }

      if (pendingTrophy == -1) {
         screenState = 6;
         if (advance && currentLevel < 49) {
            gameBoard.selectNext();
         }

         gameBoard.resume();
         if (soundOn) {
            this.soundPlayer.playMidi(0, -1);
         }
      }
   }

   private void handleGameInput() {
      while (keyQueue.hasEvents()) {
         char key = keyQueue.nextKey();
         if (keyQueue.eventType() == 0) {
            checkCheatCode(key);
            if (screenState == 15) {
               switch (key) {
               case '\u0000':
               case '\u0002':
               case '5':
                  GameWorld.animTick = 1L;
                  FixedMath.sqrtCalls = 0L;
                  if (System.currentTimeMillis() - this.levelStartTime > 3000L) {
                     screenState = 16;
                     world.layoutSlide();
                     stopwatch.reset();
                     stopwatch.start();
                     this.levelStartTime = 0L;
                  }
                  continue;
               case '\u0001':
                  screenState = 6;
                  if (soundOn) {
                     this.soundPlayer.playMidi(0, -1);
                  }

                  world.resetSelectors();
                  gameBoard.resume();
               default:
                  continue;
               }
            }

            if (screenState == 22) {
               switch (key) {
               case '\u0000':
               case '\u0002':
               case '5':
                  screenState = 16;
                  world.layoutSlide();
                  stopwatch.start();
               default:
                  continue;
               }
            }

            if (screenState == 20) {
               switch (key) {
               case '\u0000':
               case '\u0002':
               case '5':
                  if (menuPanel.selectedItem().equals(SceneRenderer.texts[15])) {
                     screenState = 21;
                  } else if (menuPanel.selectedItem().startsWith(SceneRenderer.texts[21])) {
                     if (soundOn = !soundOn) {
                        menuPanel.setItem(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                        menuPanel.setItem(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                        menuPanel.setItemLabel(2, 3, "声音开启");
                        menuPanel.setItemLabel(1, 0, "声音开启");
                     } else {
                        menuPanel.setItem(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                        menuPanel.setItem(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                        menuPanel.setItemLabel(2, 3, "声音关闭");
                        menuPanel.setItemLabel(1, 0, "声音关闭");
                        SoundPlayer.stopMidi(SoundPlayer.currentMusic);
                     }
                  } else if (menuPanel.selectedItem().startsWith(SceneRenderer.texts[22])) {
                     if (vibrateOn = !vibrateOn) {
                        Display.getDisplay(this.midlet).vibrate(200);
                     }

                     menuPanel.setItem(1, 1, vibrateOn ? SceneRenderer.texts[22] + " " + SceneRenderer.texts[25] : SceneRenderer.texts[22] + " " + SceneRenderer.texts[26]);
                     menuPanel.setItem(2, 4, vibrateOn ? SceneRenderer.texts[22] + " " + SceneRenderer.texts[25] : SceneRenderer.texts[22] + " " + SceneRenderer.texts[26]);
                     menuPanel.setItemLabel(1, 1, vibrateOn ? "震动开启" : "震动关闭");
                     menuPanel.setItemLabel(2, 4, vibrateOn ? "震动开启" : "震动关闭");
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[8])) {
                     screenState = 16;
                     stopwatch.start();
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[9])) {
                     screenState = 16;
                     world.parseLevel(levelFiles[currentLevel]);
                     stopwatch.reset();
                     stopwatch.start();
                     GameWorld.animTick = 1L;
                     FixedMath.sqrtCalls = 0L;
                  } else if (menuPanel.selectedItem().equals(SceneRenderer.texts[17])) {
                     screenState = 6;
                     gameBoard.resetDefaultLayout();
                     if (soundOn) {
                        this.soundPlayer.playMidi(0, -1);
                     }
                  }
                  continue;
               case '\u0001':
                  screenState = 16;
                  stopwatch.start();
                  continue;
               case '\u0003':
               case '4':
                  menuPanel.previousItem();
                  break;
               case '\u0004':
               case '6':
                  menuPanel.nextItem();
                  break;
               default:
                  continue;
               }
            } else {
               if (screenState == 17) {
                  switch (key) {
                  case '\u0000':
                  case '\u0002':
                  case '5':
                     if (currentLevel == 8 && helpScreen.step < 2) {
                        helpScreen.open(helpScreen.step);
                        this.helpActive = true;
                        continue;
                     }

                     checkTrophies(true);
                  default:
                     continue;
                  }
               }

               if (screenState != 18 && screenState != 19) {
                  if (screenState == 9) {
                     switch (key) {
                     case '\u0000':
                     case '\u0002':
                     case '5':
                        pendingTrophy = -1;

                        for (int i = 0; i < 25; ++i) {
                           if (trophyPending[i]) {
                              pendingTrophy = i;
                              trophyPending[i] = false;
                              break;
                           }
                        }

                        if (pendingTrophy == -1) {
                           screenState = 6;
                           if (currentLevel < 49) {
                              gameBoard.selectNext();
                           }

                           gameBoard.resume();
                           if (soundOn) {
                              this.soundPlayer.playMidi(0, -1);
                           }
                        }
                     default:
                        continue;
                     }
                  }
                  continue;
               }

               switch (key) {
               case '\u0000':
               case '\u0002':
               case '5':
                  screenState = 15;
                  world.parseLevel(levelFiles[currentLevel]);
                  continue;
               case '\u0001':
                  screenState = 6;
                  gameBoard.resume();
                  if (soundOn) {
                     this.soundPlayer.playMidi(0, -1);
                  }
               default:
                  continue;
               }
            }
         }
      }
   }

   private void handlePlayInput() {
      while (keyQueue.hasEvents()) {
         char key = keyQueue.nextKey();
         if (keyQueue.eventType() != 0) {
            rotatingCcw = false;
            rotatingCw = false;
         } else {
            Ball ball;
            int i;
            switch (key) {
            case '\u0000':
               rotatingCcw = false;
               rotatingCw = false;
               screenState = 22;
               stopwatch.stop();
               GameWorld.resetReleasedBalls();
               GameWorld.screenDirty = true;
               targetY[7] = (320 - sizeH[7] - sizeH[8]) / 2;
               curY[7] = targetY[7];
               targetY[8] = targetY[7] + sizeH[7];
               curY[8] = targetY[8];
               if (soundOn) {
                  SoundPlayer.stopMidi(SoundPlayer.currentMusic);
               }

               if (soundOn) {
                  SoundPlayer.playWav(7, 1);
               }
               break;
            case '\u0001':
               rotatingCcw = false;
               rotatingCw = false;
               screenState = 20;
               menuPanel.state = 2;
               menuPanel.placePage(2, 0, 80);
               menuPanel.showPage(2);
               menuPanel.selectItem(0);
               stopwatch.stop();
               GameWorld.resetReleasedBalls();
               if (soundOn) {
                  SoundPlayer.stopMidi(SoundPlayer.currentMusic);
               }

               if (soundOn) {
                  SoundPlayer.playWav(7, 1);
               }
               break;
            case '\u0003':
            case '4':
               rotateStartTime = System.currentTimeMillis();
               if (controlSchemeOne) {
                  rotatingCcw = false;
                  rotatingCw = true;
                  GameWorld.turnSpeed = GameWorld.turnStartSpeed;
               } else {
                  rotatingCcw = true;
                  rotatingCw = false;
                  GameWorld.turnSpeed = -GameWorld.turnStartSpeed;
               }
               break;
            case '\u0004':
            case '6':
               rotateStartTime = System.currentTimeMillis();
               if (controlSchemeOne) {
                  rotatingCcw = true;
                  rotatingCw = false;
                  GameWorld.turnSpeed = -GameWorld.turnStartSpeed;
               } else {
                  rotatingCcw = false;
                  rotatingCw = true;
                  GameWorld.turnSpeed = GameWorld.turnStartSpeed;
               }
               break;
            case '#':
               if (screenState == 24) {
                  world.loadLevel("/editor.lev");
                  stopwatch.reset();
                  stopwatch.start();
                  GameWorld.animTick = 1L;
                  FixedMath.sqrtCalls = 0L;
               } else if (cheatUnlocked) {
                  screenState = 17;
                  world.finishLevel();
               }
               break;
            case '*':
               if (screenState == 24) {
                  showDebug = !showDebug;
               } else if (cheatUnlocked) {
                  showDebug = !showDebug;
               }
               break;
            default:
               if (screenState == 16) {
                  for (i = 0; i < GameWorld.entityCount; ++i) {
                     if (GameWorld.entities[i].key == key && (GameWorld.entities[i].type == 7 || GameWorld.entities[i].type == 9)) {
                        switch ((ball = GameWorld.entities[i]).type) {
                        case 7:
                           if (ball.armed && (ball.state == 0 || ball.state == 2)) {
                              if (ball.state == 2) {
                                 ball.state = 0;
                              } else {
                                 ball.state = 2;
                              }
                           } else {
                              ball.armed = true;
                              ball.armTime = System.currentTimeMillis();
                           }

                           if (soundOn) {
                              SoundPlayer.playWav(5, 1);
                           }
                           break;
                        case 9:
                           if (ball.armed && ball.state == 0) {
                              ball.state = 3;
                              ball.poofTime = System.currentTimeMillis();

                              // 爆炸范围内的实体被清除
                              for (int j = 0; j < GameWorld.entityCount; ++j) {
                                 ball.distance = FixedMath.distanceSq(ball.position[0], ball.position[1], GameWorld.entities[j].position[0], GameWorld.entities[j].position[1]);
                                 if (ball.distance != 0L && ball.distance < 921600L) {
                                    GameWorld.entities[j].hit(System.currentTimeMillis());
                                 }
                              }
                           } else {
                              ball.armed = true;
                              ball.armTime = System.currentTimeMillis();
                           }
                           break;
                        default:
                           break;
                        }
                     }
                  }

                  for (i = 0; i < GameWorld.doorCount; ++i) {
                     if (GameWorld.doors[i].key == key) {
                        GameWorld.doors[i].toggle();
                     }
                  }
               }
            }
         }
      }

      if (!rotatingCcw && !rotatingCw) {
         if (GameWorld.turnSpeed > 0) {
            GameWorld.turnSpeed = Math.max(0, GameWorld.turnSpeed - 1);
         } else if (GameWorld.turnSpeed < 0) {
            GameWorld.turnSpeed = Math.min(0, GameWorld.turnSpeed + 1);
         }
      } else if (rotatingCcw) {
         if (frameTime - rotateStartTime > GameWorld.turnDelay) {
            rotateStartTime = System.currentTimeMillis();
            GameWorld.turnSpeed = Math.max(GameWorld.turnSpeed - GameWorld.turnAcceleration, -GameWorld.maxTurnSpeed);
         }
      } else if (rotatingCw && frameTime - rotateStartTime > GameWorld.turnDelay) {
         rotateStartTime = System.currentTimeMillis();
         GameWorld.turnSpeed = Math.min(GameWorld.turnSpeed + GameWorld.turnAcceleration, GameWorld.maxTurnSpeed);
      }

      if ((GameWorld.angle += GameWorld.turnSpeed) > 0) {
         GameWorld.angle %= 360;
      } else if (GameWorld.angle < 0) {
         GameWorld.angle += 360;
      }

      if (!trophyEarned[21]) {
         trophyProgress[19] += Math.abs(GameWorld.turnSpeed);
         trophyProgress[20] += Math.abs(GameWorld.turnSpeed);
         trophyProgress[21] += Math.abs(GameWorld.turnSpeed);
      }
   }

   public final void paint(Graphics graphics) {
      if (this.helpActive) {
         this.helpScreen.paint(graphics);
      } else {
         switch (screenState) {
         case 2:
            if (this.splashStep == 0) {
               this.renderer.paintSplash(graphics);
            } else if (this.splashStep == 1) {
               SceneRenderer.paintTitle(graphics);
            }
            break;
         case 3:
            SceneRenderer.paintSoundPrompt(graphics);
            break;
         case 4:
            this.renderer.paintLoading(graphics);
            break;
         case 5:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
            this.renderer.paintScene(graphics);
            break;
         case 6:
            gameBoard.paint(graphics);
            break;
         case 7:
         case 8:
            this.renderer.paintWithOverlay(graphics);
            break;
         case 9:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
            this.renderer.paintPanel(graphics);
            break;
         case 26:
            this.renderer.paintIntro(graphics);
            break;
         default:
            break;
         }

         ++paintCount;
         ++frameCounter;
         if (showDebug) {
            DebugOverlay.draw(graphics);
         }
      }
   }

   public static void collectGarbage() {
      System.gc();
   }

   // 输入作弊码后解锁全部内容
   private static void checkCheatCode(char key) {
      if (key == "19771106".charAt(cheatIndex)) {
         ++cheatIndex;
      } else {
         cheatIndex = 0;
      }

      if (cheatIndex == "19771106".length()) {
         cheatUnlocked = true;
         cheatIndex = 0;
      }

      if (cheatUnlocked) {
         totalStars = 250;
         timeLimit = 61000L;
      }
   }

   public static boolean isUnlocked(int trophy) {
      if (cheatUnlocked) {
         return true;
      } else {
         switch (trophy) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            if (solvedCount >= trophyThresholds[trophy]) {
               return true;
            }
            break;
         case 5:
         case 6:
         case 7:
         case 8:
            if (totalStars >= trophyThresholds[trophy]) {
               return true;
            }
            break;
         case 9:
         case 10:
         case 11:
         case 12:
            if (perfectCount >= trophyThresholds[trophy]) {
               return true;
            }
            break;
         case 17:
         case 18:
            break;
         default:
            if (trophyProgress[trophy] >= trophyThresholds[trophy]) {
               return true;
            }
         }

         return false;
      }
   }

   public static int countSolved() {
      int count = 0;

      for (int i = 0; i < 50; ++i) {
         if (levelBestStars[i] > 0) {
            ++count;
         }
      }

      return count;
   }

   public static int countPerfect() {
      int count = 0;

      for (int i = 0; i < 50; ++i) {
         if (levelBestStars[i] == 5) {
            ++count;
         }
      }

      return count;
   }

   public static int sumTrophyPoints() {
      int sum = 0;

      for (int i = 0; i < 25; ++i) {
         if (trophyEarned[i]) {
            sum += trophyPoints[i];
         }
      }

      return sum;
   }

   private static void initLayout() {
      curX[0] = 120;
      curY[0] = 5;
      sizeW[0] = SceneRenderer.imageWidths[8];
      sizeH[0] = SceneRenderer.imageHeights[8];
      curX[1] = 120;
      curY[1] = SceneRenderer.ssfResources[0].getHeight();
      sizeW[1] = 0;
      sizeH[1] = 0;
      curX[2] = 120;
      curY[2] = -2 * SceneRenderer.ssfResources[0].getHeight();
      sizeW[2] = 240;
      sizeH[2] = 40;
      curX[3] = 0;
      curY[3] = 320;
      sizeW[3] = 240;
      sizeH[3] = 100;
      curX[4] = -SceneRenderer.imageWidths[11];
      curY[4] = 150;
      sizeW[4] = SceneRenderer.imageWidths[11];
      sizeH[4] = SceneRenderer.imageHeights[11];
      curX[5] = 120;
      curY[5] = -60;
      sizeW[5] = 60;
      sizeH[5] = 56;
      curX[6] = 240 + SceneRenderer.imageWidths[12];
      curY[6] = 150;
      sizeW[6] = SceneRenderer.imageWidths[12];
      sizeH[6] = SceneRenderer.imageHeights[12];
      curX[7] = 0;
      curY[7] = -60;
      sizeW[7] = 240;
      sizeH[7] = 60;
      targetH[7] = 60;
      curX[8] = 0;
      curY[8] = 380;
      sizeW[8] = 240;
      sizeH[8] = 60;
      targetH[8] = 60;
   }

   public static void animateLayout(int unused, int divisor) {
      animating = false;

      // 将 9 个界面元素的位置和尺寸逐步移向目标值
      for (int i = 0; i < 9; ++i) {
         int dx;
         if ((dx = targetX[i] - curX[i]) != 0) {
            int step = Math.max(2, Math.abs(dx / divisor));
            if (Math.abs(dx) < step) {
               curX[i] = targetX[i];
            } else if (dx > 0) {
               curX[i] += step;
            } else if (dx < 0) {
               curX[i] -= step;
            }
         }

         int dy;
         if ((dy = targetY[i] - curY[i]) != 0) {
            int step;
            if (screenState != 15 && screenState != 17 && screenState != 18 || i != 7 && i != 8) {
               step = Math.max(2, Math.abs(dy / divisor));
            } else {
               step = 20;
            }

            if (Math.abs(dy) < step) {
               curY[i] = targetY[i];
            } else if (dy > 0) {
               curY[i] += step;
            } else if (dy < 0) {
               curY[i] -= step;
            }
         }

         int dw;
         if ((dw = targetW[i] - sizeW[i]) != 0) {
            int step = Math.max(2, 8 - divisor << 1);
            if (Math.abs(dw) < step) {
               sizeW[i] = targetW[i];
            } else if (dw > 0) {
               sizeW[i] += step;
            } else if (dw < 0) {
               sizeW[i] -= step;
            }
         }

         int dh;
         if ((dh = targetH[i] - sizeH[i]) != 0) {
            int step = Math.max(2, 8 - divisor << 1);
            if (Math.abs(dh) < step) {
               sizeH[i] = targetH[i];
            } else if (dh > 0) {
               sizeH[i] += step;
            } else if (dh < 0) {
               sizeH[i] -= step;
            }
         }

         // 元素尺寸非零且有部分在屏幕内时才需要绘制
         visible[i] = false;
         if ((sizeW[i] != 0 || sizeH[i] != 0) && (0 <= curX[i] && curX[i] < 240 || 0 <= curX[i] + sizeW[i] && curX[i] + sizeW[i] < 240) && (0 <= curY[i] && curY[i] < 320 || 0 <= curY[i] + sizeH[i] && curY[i] + sizeH[i] < 320)) {
            visible[i] = true;
            animating = true;
         }
      }
   }

   public static void saveScores() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         StringBuffer buffer = new StringBuffer();
         System.out.println("*** saveScores() ***");

         for (int i = 0; i < 50; ++i) {
            buffer.append(levelTimes[i]);
            buffer.append("#");
            buffer.append(levelScores[i]);
            buffer.append("#");
            buffer.append(levelBestStars[i]);
            buffer.append("#");
            buffer.append(levelSolved[i]);
            buffer.append("#");
         }

         out.writeUTF(buffer.toString());
         RecordStorage.save("Scores", bytes);
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void saveTrophies() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         StringBuffer buffer = new StringBuffer();
         System.out.println("*** saveTrophies() ***");

         for (int i = 0; i < 25; ++i) {
            buffer.append(trophyProgress[i]);
            buffer.append("#");
            buffer.append(trophyEarned[i] ? 1 : 0);
            buffer.append("#");
            buffer.append(trophyVisible[i] ? 1 : 0);
            buffer.append("#");
            buffer.append(trophyPending[i] ? 1 : 0);
            buffer.append("#");
         }

         out.writeUTF(buffer.toString());
         RecordStorage.save("Trophies", bytes);
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void saveConfig() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         StringBuffer buffer = new StringBuffer();
         System.out.println("*** saveConfig() ***");
         buffer.append(currentLevel);
         buffer.append("#");
         buffer.append(controlSchemeOne ? 1 : 0);
         buffer.append("#");
         buffer.append(vibrateOn ? 1 : 0);
         buffer.append("#");
         out.writeUTF(buffer.toString());
         RecordStorage.save("Config", bytes);
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // 读取下一个以 '#' 结尾的字段
   private String nextToken(String data) {
      if (data == null) {
         return "0";
      } else {
         String token = "";

         while (data.charAt(this.configParseIndex) != '#') {
            token = token + data.charAt(this.configParseIndex);
            ++this.configParseIndex;
         }

         ++this.configParseIndex;
         return token;
      }
   }

   private void loadScores() {
      try {
         DataInputStream stream;
         if ((stream = RecordStorage.load("Scores")) == null) {
            saveScores();
         } else {
            String data = stream.readUTF();
            stream.close();
            this.configParseIndex = 0;
            System.out.println("*** loadScores() ***");

            for (int i = 0; i < 50; ++i) {
               levelTimes[i] = Long.parseLong(this.nextToken(data));
               levelScores[i] = Integer.parseInt(this.nextToken(data));
               levelBestStars[i] = Integer.parseInt(this.nextToken(data));
               levelSolved[i] = Integer.parseInt(this.nextToken(data));
            }

            totalScore = RandomUtil.sum(levelScores);
            totalStars = RandomUtil.sum(levelBestStars);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void loadTrophies() {
      try {
         DataInputStream stream;
         if ((stream = RecordStorage.load("Trophies")) == null) {
            saveTrophies();
         } else {
            String data = stream.readUTF();
            stream.close();
            this.configParseIndex = 0;
            System.out.println("*** loadTrophies() ***");

            for (int i = 0; i < 25; ++i) {
               trophyProgress[i] = Integer.parseInt(this.nextToken(data));
               trophyEarned[i] = Integer.parseInt(this.nextToken(data)) == 1;
               trophyVisible[i] = Integer.parseInt(this.nextToken(data)) == 1;
               trophyPending[i] = Integer.parseInt(this.nextToken(data)) == 1;
            }

            earnedTrophyCount = RandomUtil.countTrue(trophyEarned);
            earnedPoints = sumTrophyPoints();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void showNotify() {
      this.midlet.startApp();
   }

   public final void hideNotify() {
      this.midlet.pauseApp();
   }

   public final void keyPressed(int keyCode) {
      if (this.helpActive) {
         char key = KeyQueue.toGameKey(keyCode);
         this.helpScreen.handleKey(key);
      } else {
         lastKeyCode = keyCode;
         lastKeyTime = System.currentTimeMillis();
         keyQueue.press(keyCode);
      }
   }

   public final void keyReleased(int keyCode) {
      keyQueue.release(keyCode);
   }

   public final void run() {
      running = true;

      while (running) {
         frameTime = System.currentTimeMillis();

         // 显示操作说明时只重绘
         if (!this.helpActive) {
            // 横屏时切换到提示页面
            if (this.getWidth() == 320 && screenState != 26) {
               if (screenState == 16) {
                  screenState = 20;
                  menuPanel.state = 2;
                  menuPanel.placePage(2, 0, 80);
                  menuPanel.showPage(2);
                  menuPanel.selectItem(0);
                  stopwatch.stop();
               }

               previousScreen = screenState;
               screenState = 26;
            }

            switch (screenState) {
            case 2:
               if (System.currentTimeMillis() - this.splashLastTime >= this.splashInterval) {
                  this.splashLastTime = System.currentTimeMillis();
                  ++this.splashStep;
               }

               if (this.splashStep >= this.splashSteps) {
                  this.splashImage = null;
                  screenState = 4;
                  loadStep = 0;
               }

               keyQueue.clear();
               break;
            case 3:
               while (keyQueue.hasEvents()) {
                  char key = keyQueue.nextKey();
                  if (keyQueue.eventType() == 0) {
                     switch (key) {
                     case '\u0000':
                     case '\u0002':
                     case '5':
                        soundOn = true;
                        menuPanel.setItem(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                        menuPanel.setItem(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                        menuPanel.setItemLabel(2, 3, "声音开启");
                        menuPanel.setItemLabel(1, 0, "声音开启");
                        screenState = 5;
                        loadStep = 0;

                        try {
                           this.soundPlayer.playMidi(0, -1);
                        } catch (Exception e) {
                           System.out.println(e.getMessage());
                        }
                        break;
                     case '\u0001':
                        soundOn = false;
                        menuPanel.setItem(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                        menuPanel.setItem(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                        menuPanel.setItemLabel(2, 3, "声音关闭");
                        menuPanel.setItemLabel(1, 0, "声音关闭");
                        screenState = 5;
                        loadStep = 0;
                        break;
                     default:
                        break;
                     }
                  }
               }

               keyQueue.clear();
               break;
            case 4:
               try {
                  switch (loadStep) {
                  case 24:
                     System.out.println("*** processLoading(): loading necessary resources ***");
                     loadTotal = 10;
                     loadProgress = 0;
                     screenWidth = this.getWidth();
                     screenHeight = this.getHeight();
                     world = new GameWorld(this);
                     world.loadLevel("/editor.lev");
                     background = nextBackground;
                     SceneRenderer.loadResource(background, 1);
                     SceneRenderer.loadResource(3, 0);
                     SceneRenderer.loadResource(3, 2);
                     SceneRenderer.loadResource(1, 2);
                     SceneRenderer.loadResource(2, 2);
                     SceneRenderer.loadResource(10, 1);
                     SceneRenderer.loadResource(4, 0);
                     SceneRenderer.loadResource(6, 0);
                     SceneRenderer.loadResource(7, 0);
                     SceneRenderer.loadResource(8, 0);
                     SceneRenderer.loadResource(5, 0);
                     SceneRenderer.loadResource(9, 0);
                     SceneRenderer.loadResource(10, 0);
                     SceneRenderer.loadResource(14, 1);
                     SceneRenderer.loadResource(13, 1);
                     SceneRenderer.loadResource(11, 0);
                     SceneRenderer.loadResource(12, 0);
                     SceneRenderer.loadResource(13, 0);
                     initLayout();
                     screenState = 24;
                     stopwatch.reset();
                     stopwatch.start();
                     GameWorld.animTick = 1L;
                     FixedMath.sqrtCalls = 0L;
                     break;
                  default:
                     System.out.println("*** processLoading(): loading all resources ***");
                     loadTotal = 10;
                     loadProgress = 0;
                     screenWidth = this.getWidth();
                     screenHeight = this.getHeight();
                     background = 5;
                     nextBackground = 5;
                     transitionFrom = 5;
                     transitionTo = 5;
                     SceneRenderer.unloadPng(7, 1);
                     SceneRenderer.unloadPng(6, 1);
                     SceneRenderer.loadResource(3, 2);
                     SceneRenderer.loadResource(1, 2);
                     SceneRenderer.loadResource(2, 2);
                     SceneRenderer.loadResource(8, 1);
                     SceneRenderer.loadResource(5, 1);
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     SceneRenderer.loadResource(0, 1);
                     SceneRenderer.loadResource(1, 1);
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     SceneRenderer.loadResource(2, 1);
                     SceneRenderer.loadResource(3, 1);
                     SceneRenderer.loadResource(4, 1);
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     SceneRenderer.loadResource(1, 0);
                     SceneRenderer.loadResource(3, 0);
                     SceneRenderer.loadResource(9, 1);
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     SceneRenderer.loadResource(11, 1);
                     SceneRenderer.loadResource(12, 1);
                     SceneRenderer.loadResource(2, 0);
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     SceneRenderer.loadResource(10, 1);
                     SceneRenderer.loadResource(4, 0);
                     SceneRenderer.loadResource(6, 0);
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     SceneRenderer.loadResource(7, 0);
                     SceneRenderer.loadResource(8, 0);
                     SceneRenderer.loadResource(5, 0);
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     SceneRenderer.loadResource(9, 0);
                     SceneRenderer.loadResource(10, 0);
                     SceneRenderer.loadResource(14, 1);
                     SceneRenderer.loadResource(13, 1);
                     SceneRenderer.loadResource(11, 0);
                     SceneRenderer.loadResource(12, 0);
                     SceneRenderer.loadResource(13, 0);
                     SceneRenderer.loadResource(15, 1);
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     menuPanel = new ListState(this, 3);
                     if (this.showPortalItem) {
                        menuPanel.setItems(0, new String[]{SceneRenderer.texts[11], SceneRenderer.texts[13], SceneRenderer.texts[14], SceneRenderer.texts[15], SceneRenderer.texts[16], SceneRenderer.texts[12], SceneRenderer.texts[17]});
                        menuPanel.setItemLabels(0, new String[]{"开始游戏", "称号列表", "游戏选项", "游戏帮助", "游戏关于", this.portalLabel, "退出游戏"});
                     } else {
                        menuPanel.setItems(0, new String[]{SceneRenderer.texts[11], SceneRenderer.texts[13], SceneRenderer.texts[14], SceneRenderer.texts[15], SceneRenderer.texts[16], SceneRenderer.texts[17]});
                        menuPanel.setItemLabels(0, new String[]{"开始游戏", "称号列表", "游戏选项", "游戏帮助", "游戏关于", "退出游戏"});
                     }

                     menuPanel.setItems(1, new String[]{soundOn ? SceneRenderer.texts[21] + " " + SceneRenderer.texts[25] : SceneRenderer.texts[21] + " " + SceneRenderer.texts[26], vibrateOn ? SceneRenderer.texts[22] + " " + SceneRenderer.texts[25] : SceneRenderer.texts[22] + " " + SceneRenderer.texts[26], controlSchemeOne ? SceneRenderer.texts[23] : SceneRenderer.texts[24], SceneRenderer.texts[6], SceneRenderer.texts[19]});
                     menuPanel.setItemLabels(1, new String[]{soundOn ? "声音开启" : "声音关闭", vibrateOn ? "震动开启" : "震动关闭", controlSchemeOne ? "控制：一" : "控制：二", "到主菜单", "重新开始"});
                     menuPanel.setItems(2, new String[]{SceneRenderer.texts[8], SceneRenderer.texts[9], SceneRenderer.texts[15], soundOn ? SceneRenderer.texts[21] + " " + SceneRenderer.texts[25] : SceneRenderer.texts[21] + " " + SceneRenderer.texts[26], vibrateOn ? SceneRenderer.texts[22] + " " + SceneRenderer.texts[25] : SceneRenderer.texts[22] + " " + SceneRenderer.texts[26], SceneRenderer.texts[17]});
                     menuPanel.setItemLabels(2, new String[]{"继续游戏", "重新开始", "游戏帮助", soundOn ? "声音开启" : "声音关闭", vibrateOn ? "震动开启" : "震动关闭", "退出关卡"});
                     menuPanel.state = 2;
                     menuPanel.placePage(0, 0, 80);
                     gameBoard = new CirculateScreen(this);
                     trophyScreen = new LevelSelectScreen(this);
                     System.out.println("   Board & Levels");
                     world = new GameWorld(this);
                     levelFiles = world.readLevelList();
                     GameWorld.initTables();
                     ++loadProgress;
                     this.repaint();
                     this.serviceRepaints();
                     this.loadScores();
                     this.loadTrophies();
                     initLayout();
                     ListState.initDefaults();
                     loadProgress = loadTotal;
                     this.repaint();
                     this.serviceRepaints();
                     screenState = 3;
                     loadStep = 0;
                     break;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               keyQueue.clear();
               break;
            case 5:
               this.handleMenuInput();
               break;
            case 6:
               this.handleMenuInput();
               break;
            case 7:
               this.handleMenuInput();
               break;
            case 8:
               this.handleMenuInput();
               break;
            case 9:
               this.handleGameInput();
               break;
            case 10:
               this.handleMenuInput();
               break;
            case 11:
               if (frameTime >= repeatTime) {
                  if (holdingUp) {
                     this.textBoxLine = Math.max(0, this.textBoxLine - 1);
                  } else if (holdingDown && this.textBoxLine + ListState.visibleItems < ListState.itemCount) {
                     ++this.textBoxLine;
                  }

                  repeatTime = frameTime + 200L;
               }

               this.handleMenuNavigation();
               break;
            case 12:
               if (frameTime >= repeatTime) {
                  if (holdingUp) {
                     this.textBoxLine = Math.max(0, this.textBoxLine - 1);
                  } else if (holdingDown && this.textBoxLine + ListState.visibleItems < ListState.itemCount) {
                     ++this.textBoxLine;
                  }

                  repeatTime = frameTime + 200L;
               }

               this.handleMenuNavigation();
               break;
            case 13:
               this.handleMenuInput();
               break;
            case 14:
               this.handleMenuInput();
               break;
            case 15:
               this.handleGameInput();
               break;
            case 16:
               this.handlePlayInput();
               if (screenState == 16 || screenState == 24) {
                  world.update();
               }
               break;
            case 17:
               this.handleGameInput();
               break;
            case 18:
            case 19:
               this.handleGameInput();
               break;
            case 20:
               this.handleGameInput();
               break;
            case 21:
               if (frameTime >= repeatTime) {
                  if (holdingUp) {
                     this.textBoxLine = Math.max(0, this.textBoxLine - 1);
                  } else if (holdingDown && this.textBoxLine + ListState.visibleItems < ListState.itemCount) {
                     ++this.textBoxLine;
                  }

                  repeatTime = frameTime + 200L;
               }

               this.handleMenuNavigation();
               break;
            case 22:
               this.handleGameInput();
               break;
            case 23:
               this.handleGameInput();
               break;
            case 24:
               this.handlePlayInput();
               if (screenState == 16 || screenState == 24) {
                  world.update();
               }
               break;
            case 25:
               this.handleGameInput();
               break;
            case 26:
               if (this.getWidth() == 240) {
                  screenState = previousScreen;
                  keyQueue.clear();
               }
               break;
            default:
               break;
            }

            Animation.update();
         }
         this.repaint();
         this.serviceRepaints();
         // 每帧约 66 毫秒
         long now;
         if ((now = System.currentTimeMillis()) - frameTime < 66L) {
            sleep(66 - (int) (now - frameTime));
         } else {
            sleep(5);
         }
      }
   }

   private static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }
}
