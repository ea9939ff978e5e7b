package unnamed;

import com.raldania.circulate.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Game extends Canvas
{
	private static boolean					running;
	public static int						lastKey;
	public static long						lastKeyTime = 0;
	public static long						frameTime;

	private static long						startTime;

	public GameMIDlet						midlet;
	public GameRenderer						renderer;
	public static long						stateStartTime = 0;
	public static String					moreGamesUrl = null;
	public static boolean					moreGamesEnabled = false;
	public static boolean					soundEnabled = false;
	public static boolean					vibrationEnabled = false;
	public static boolean					invertedControls = true;
	public static int						loadProgress = 0;
	public static int						loadTotal = 1;
	public static int						cheatIndex = 0;
	public static boolean					cheatUnlocked = false;
	public static boolean					debugOverlay = false;
	public static boolean					editorMode = false;
	public static int						frameCount = 0;
	public static int						idleFrames = 0;
	public static int						resumeState = 0;
	public static int						state = 0;
	public static int						loadStage = 0;
	public static KeyInput					input = null;
	public static Font						smallFont = Font.getFont( 0x00, 0x01, Font.SIZE_SMALL );
	public static Font						mediumFont = Font.getFont( 0x00, 0x01, Font.SIZE_MEDIUM );

	static {
		smallFont.getHeight();
		mediumFont.getHeight();
	}

	public static int						screenWidth = 0;
	public static int						screenHeight = 0;
	public static int						background = 0;
	public static int						nextBackground = 0;
	public static int						transitionFrom = 0;
	public static int						transitionTo = 0;
	public static int						transitionStep = 0;
	public static boolean					inTransition = false;
	public static int						transitionType = 0;
	public static int						nextTransitionType = 0;
	private static boolean					upHeld = false;
	private static boolean					downHeld = false;
	public static boolean					turningRight = false;
	public static boolean					turningLeft = false;
	private static long						lastTurnTime = 0L;
	public static long						nextRepeatTime = 0L;
	public static int						optionCursor = 0;
	public static int[]						curX = new int[9];
	public static int[]						targetX = new int[9];
	public static int[]						curY = new int[9];
	public static int[]						targetY = new int[9];
	public static int[]						sizeW = new int[9];
	public static int[]						sizeH = new int[9];
	public static int[]						targetW = new int[9];
	public static int[]						targetH = new int[9];
	public static boolean[]					visible = new boolean[9];
	public static boolean					animating = true;
	public static Menu						menu;
	public static TitleScreen				board;
	public static MenuScreen				trophyScreen;
	public static GameLevel					level;
	public static SoundPlayer			stopwatch;
	public static long						timeLimit = 600000L;
	public static String[]					levelFiles = null;
	public static String[]					levelTitles = new String[50];
	public static String[]					levelHints = new String[50];
	public static int[]						levelThumbnails = new int[50];
	public static int[]						levelBackgrounds = new int[50];
	public static int						currentLevel = 0;
	public static String					resultTime = null;
	public static long						resultMillis = 0L;
	public static int						resultScore = 0;
	public static int						resultStars = 0;
	public static int[]						levelStarsNeeded = new int[50];
	public static long[]					levelTimes = new long[50];
	public static int[]						levelScores = new int[50];
	public static int[]						levelBestStars = new int[50];
	public static int						totalStars = 0;
	public static int						totalScore = 0;
	public static int						solvedCount = 0;
	public static int						perfectCount = 0;
	public static String[]					trophyNames = new String[25];
	public static String[]					trophyDescriptions = new String[25];
	public static boolean[]					trophyVisible = new boolean[25];
	public static boolean[]					trophyEarned = new boolean[25];
	public static int[]						trophyPoints = new int[25];
	public static int[]						trophyThresholds = new int[25];
	public static int[]						trophyProgress = new int[25];
	public static boolean[]					trophyNew = new boolean[25];
	public static int						newTrophyIndex = 0;
	public static int						earnedTrophies = 0;
	public static int						trophyPointTotal = 0;
	public int								parsePos;

	public Game( GameMIDlet gameMIDlet )
	{
		super();
		setFullScreenMode( true );
		midlet = gameMIDlet;
		renderer = new GameRenderer( this );
		input = new KeyInput();
		stopwatch = new SoundPlayer();
		try {
			moreGamesUrl = gameMIDlet.getAppProperty( "URL_ECAP_GMG" );
			if ( moreGamesUrl != null && moreGamesUrl.length() > 5 ) {
				moreGamesEnabled = true;
				System.out.println( "MoreGames Enabled -> '" + moreGamesUrl + "'" );
			}
		} catch (Exception e) {
			moreGamesUrl = null;
			moreGamesEnabled = false;
		}
		loadConfig();
		renderer.loadTexts();
		GameRenderer.loadResource( 0, 2 );
		GameRenderer.loadResource( 0, 0 );
		GameRenderer.loadResource( 7, 1 );
		GameRenderer.loadResource( 6, 1 );
		stateStartTime = System.currentTimeMillis();
		state = 1;

		if ( editorMode ) {
			state = 4;
			loadStage = 24;
			currentLevel = 0;
			levelTitles[ currentLevel ] = "EDITOR";
			levelHints[ currentLevel ] = "Circulate Mobile";
			System.out.println( "***********************" );
			System.out.println( "*     EDITOR MODE     *" );
			System.out.println( "***********************" );
		}
	}

	private void updateState()
	{
		switch ( state ) {
			case 1:
				if ( System.currentTimeMillis() > stateStartTime + 6570 ) {
					state = 2;
					stateStartTime = System.currentTimeMillis();
				} else
					idleFrames = 0;
				input.clear();
				break;

			case 2:
				if ( System.currentTimeMillis() > stateStartTime + 3000 ) {
					state = 4;
					loadStage = 0;
				} else
					idleFrames = 0;
				input.clear();
				break;

			case 3:
				handleSoundPrompt();
				input.clear();
				break;

			case 4:
				loadResources();
				input.clear();
				break;

			case 9:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 22:
			case 23:
			case 25:
				handleGameInput();
				break;

			case 16:
			case 24:
				handlePlayInput();
				if ( ( state != 16 ) && ( state != 24 ) ) {
					break;
				}
				level.update();
				break;

			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
			case 13:
			case 14:
				handleMainInput();
				break;

			case 11:
			case 12:
				if ( frameTime >= nextRepeatTime ) {
					if ( upHeld ) {
						menu.cursor = Math.max( 0, menu.cursor - 1 );
					} else if ( downHeld ) {
						menu.cursor = Math.max( 0, menu.cursor + 1 );
					}
					nextRepeatTime = frameTime + 200L;
				}
				handleMenuScroll();
				break;

			case 21:
				if ( frameTime >= nextRepeatTime ) {
					if ( upHeld ) {
						optionCursor = Math.max( 0, optionCursor - 1 );
					} else if ( downHeld ) {
						optionCursor = Math.max( 0, optionCursor + 1 );
					}
					nextRepeatTime = frameTime + 200L;
				}
				handleMenuScroll();
				break;

			case 26:
				if ( getWidth() == 208 ) {
					state = resumeState;
					input.clear();
				}
				break;


		}
		Sparks.update();
	}

	private void loadResources()
	{
		switch ( loadStage ) {
			default:
				System.out.println( "*** processLoading(): loading all resources ***" );
				loadTotal = 10;
				loadProgress = 0;

				screenWidth = getWidth();
				screenHeight = getHeight();
				background = 5;
				nextBackground = background;
				transitionFrom = nextBackground;
				transitionTo = nextBackground;

				GameRenderer.releaseResource( 0, 0 );
				GameRenderer.releaseResource( 7, 1 );
				GameRenderer.releaseResource( 6, 1 );
				GameRenderer.loadResource( 3, 2 );
				GameRenderer.loadResource( 1, 2 );
				GameRenderer.loadResource( 2, 2 );
				GameRenderer.loadResource( 8, 1 );
				GameRenderer.loadResource( 5, 1 );
				loadProgress++;
				repaint();
				serviceRepaints();

				GameRenderer.loadResource( 0, 1 );
				GameRenderer.loadResource( 1, 1 );
				loadProgress++;
				repaint();
				serviceRepaints();

				GameRenderer.loadResource( 2, 1 );
				GameRenderer.loadResource( 3, 1 );
				GameRenderer.loadResource( 4, 1 );
				loadProgress++;
				repaint();
				serviceRepaints();

				GameRenderer.loadResource( 1, 0 );
				GameRenderer.loadResource( 3, 0 );
				GameRenderer.loadResource( 9, 1 );
				loadProgress++;
				repaint();
				serviceRepaints();

				GameRenderer.loadResource( 11, 1 );
				GameRenderer.loadResource( 12, 1 );
				GameRenderer.loadResource( 2, 0 );
				loadProgress++;
				repaint();
				serviceRepaints();

				GameRenderer.loadResource( 10, 1 );
				GameRenderer.loadResource( 4, 0 );
				GameRenderer.loadResource( 6, 0 );
				loadProgress++;
				repaint();
				serviceRepaints();

				GameRenderer.loadResource( 7, 0 );
				GameRenderer.loadResource( 8, 0 );
				GameRenderer.loadResource( 5, 0 );
				loadProgress++;
				repaint();
				serviceRepaints();

				GameRenderer.loadResource( 9, 0 );
				GameRenderer.loadResource( 10, 0 );
				GameRenderer.loadResource( 14, 1 );
				GameRenderer.loadResource( 13, 1 );
				GameRenderer.loadResource( 11, 0 );
				GameRenderer.loadResource( 12, 0 );
				GameRenderer.loadResource( 13, 0 );
				GameRenderer.loadResource( 15, 1 );
				loadProgress++;
				repaint();
				serviceRepaints();

				menu = new Menu( this, 3 );
				if ( moreGamesEnabled ) {
					menu.setItems( 0, new String[] { GameRenderer.texts[11], GameRenderer.texts[13], GameRenderer.texts[14], GameRenderer.texts[15], GameRenderer.texts[16], GameRenderer.texts[12], GameRenderer.texts[17] } );
				} else {
					menu.setItems( 0, new String[] { GameRenderer.texts[11], GameRenderer.texts[13], GameRenderer.texts[14], GameRenderer.texts[15], GameRenderer.texts[16], GameRenderer.texts[17] } );
				}
				menu.setItems( 1, new String[] { invertedControls ? GameRenderer.texts[23] : GameRenderer.texts[24], GameRenderer.texts[6], GameRenderer.texts[19] } );
				menu.setItems( 2, new String[] { GameRenderer.texts[8], GameRenderer.texts[9], GameRenderer.texts[15], GameRenderer.texts[17] } );
				menu.mode = 2;
				menu.setTiming( 0, 0, 60 );
				board = new TitleScreen( this );
				trophyScreen = new MenuScreen( this );
				System.out.println( "   Board & Levels" );
				level = new GameLevel( this );
				if ( editorMode ) {
					level.loadLevel( "/editor.lev" );
					loadProgress++;
					repaint();
					serviceRepaints();
				} else {
					levelFiles = level.readLevelNames();
					GameLevel.loadLevelTable();
					loadProgress++;
					repaint();
					serviceRepaints();
				}
				loadScores();
				loadTrophies();
				setupSprites();
				Menu.reset();
				loadProgress = loadTotal;
				repaint();
				serviceRepaints();
				if ( editorMode ) {
					state = 24;
					stopwatch.stop();
					stopwatch.play();
				} else {
					state = 5;
					loadStage = 0;
				}
				break;

			case 24:
				System.out.println( "*** processLoading(): loading necessary resources ***" );
				loadTotal = 10;
				loadProgress = 0;

				screenWidth = getWidth();
				screenHeight = getHeight();
				level = new GameLevel( this );
				level.loadLevel( "/editor.lev" );
				background = nextBackground;

				GameRenderer.loadResource( background, 1 );
				GameRenderer.loadResource( 3, 0 );
				GameRenderer.loadResource( 3, 2 );
				GameRenderer.loadResource( 1, 2 );
				GameRenderer.loadResource( 2, 2 );
				GameRenderer.loadResource( 10, 1 );
				GameRenderer.loadResource( 4, 0 );
				GameRenderer.loadResource( 6, 0 );
				GameRenderer.loadResource( 7, 0 );
				GameRenderer.loadResource( 8, 0 );
				GameRenderer.loadResource( 5, 0 );
				GameRenderer.loadResource( 9, 0 );
				GameRenderer.loadResource( 10, 0 );
				GameRenderer.loadResource( 14, 1 );
				GameRenderer.loadResource( 13, 1 );
				GameRenderer.loadResource( 11, 0 );
				GameRenderer.loadResource( 12, 0 );
				GameRenderer.loadResource( 13, 0 );
				setupSprites();
				state = 24;
				stopwatch.stop();
				stopwatch.play();
				GameLevel.frameCounter = 1L;
				FixedMath.sqrtCalls = 0L;
				break;


		}
	}

	private static void handleMenuScroll()
	{
		while( input.available ) {
			char key = input.next();
			if ( input.modifier != 0 ) {
				upHeld = false;
				downHeld = false;
				input.clear();
				continue;
			}
			switch ( key ) {
				case '\u0001':
				case '\u0002':
				case '5':
					if ( state == 21 ) {
						state = 20;
						menu.mode = 2;
						menu.setTiming( 2, 0, 60 );
						menu.transition = 2;
					} else {
						state = 5;
						menu.mode = 2;
						menu.transition = 0;
						if ( state == 11 ) {
							menu.select( menu.indexOf( GameRenderer.texts[15] ) );
						} else if ( state == 12 ) {
							menu.select( menu.indexOf( GameRenderer.texts[16] ) );
						}
					}
					break;

				case '\u0005':
				case '2':
					downHeld = false;
					upHeld = true;
					nextRepeatTime = frameTime + 200L;
					menu.cursor = Math.max( 0, menu.cursor - 1 );
					break;

				case '\u0006':
				case '8':
					downHeld = true;
					upHeld = false;
					nextRepeatTime = frameTime + 200L;
					menu.cursor = menu.cursor + 1;
					break;
			}
		}
	}

	private static void handleSoundPrompt()
	{
		while( input.available ) {
			char key = input.next();
			if ( input.modifier != 0 )
				continue;
			switch ( key ) {
				case '\0':
				case '\u0002':
				case '5':
					soundEnabled = true;
					menu.setLabel( 2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[25] );
					menu.setLabel( 1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[25] );
					state = 5;
					loadStage = 0;
					break;

				case '\u0001':
					soundEnabled = false;
					menu.setLabel( 2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[26] );
					menu.setLabel( 1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[26] );
					state = 5;
					loadStage = 0;
					break;

			}
		}
	}

	private void handleMainInput()
	{
		while( input.available ) {
			char key = input.next();
			if ( input.modifier != 0 )
				continue;
			checkCheatCode( key );
			if ( state == 5 ) {
				switch ( key ) {
					case '\0':
					case '\u0002':
					case '5':
						if ( menu.selectedText().equals( GameRenderer.texts[11] ) ) {
							state = 6;
							menu.mode = 2;
							menu.setSpeed( 0, Sparks.freeCount / 6 );
							board.reset();
							lastKeyTime = 0L;
							nextBackground = levelBackgrounds[currentLevel];
							transitionType = 0;
						} else if ( menu.selectedText().equals( GameRenderer.texts[13] ) ) {
							state = 7;
						} else if ( menu.selectedText().equals( GameRenderer.texts[14] ) ) {
							state = 10;
							menu.mode = 2;
							menu.setSpeed( 0, Sparks.freeCount / 6 );
							menu.setTiming( 1, 0, 60 );
							menu.transition = 1;
							menu.select( 0 );
						} else if ( menu.selectedText().equals( GameRenderer.texts[15] ) ) {
							state = 11;
							menu.mode = 3;
							menu.openDialog( GameRenderer.texts[15], GameRenderer.texts[33], 5, ( screenHeight - screenHeight / 2 ) / 2 + 16, 198, ( 2 * screenHeight / 3 ) - 20 );
							trophyVisible[17] = true;
							trophyEarned[17] = true;
							earnedTrophies = RandomUtil.countTrue( trophyEarned );
							trophyPointTotal = sumTrophyPoints();
						} else if ( menu.selectedText().equals( GameRenderer.texts[16] ) ) {
							state = 11;
							menu.mode = 3;
							menu.openDialog( GameRenderer.texts[16], GameRenderer.texts[34], 5, ( screenHeight - screenHeight / 2 ) / 2 + 16, 198, ( 2 * screenHeight / 3 ) - 20 );
							trophyVisible[18] = true;
							trophyEarned[18] = true;
							earnedTrophies = RandomUtil.countTrue( trophyEarned );
							trophyPointTotal = sumTrophyPoints();
						} else if ( menu.selectedText().equals( GameRenderer.texts[17] ) ) {
							state = 14;
							menu.mode = 4;
							menu.title = GameRenderer.texts[17];
						}
						break;

					case '\u0003':
					case '4':
						menu.up();
						break;

					case '\u0004':
					case '6':
						menu.down();
						break;

					case '*':
						if ( cheatUnlocked ) {
							debugOverlay = !debugOverlay;
						}
						break;

				}
				continue;
			}
			if ( state == 7 ) {
				switch ( key ) {
					case '\0':
					case '\u0002':
					case '5':
						if ( trophyVisible[MenuScreen.selectedIndex] ) {
							state = 8;
						}
						break;

					case '\u0001':
						state = 5;
						break;

					case '\u0005':
					case '2':
						MenuScreen.selectPrevious();
						break;

					case '\u0006':
					case '8':
						MenuScreen.selectNext();
						break;


				}
				continue;
			}
			if ( state == 8 ) {
				switch ( key ) {
					case '\u0001':
					case '\u0002':
					case '5':
						state = 7;
						break;

				}
				continue;
			}
			if ( state == 6 ) {
				switch ( key ) {
					case '\0':
					case '\u0002':
					case '5':
						if ( totalStars >= levelStarsNeeded[currentLevel] ) {
							state = 15;
							GameLevel.layoutMixed();
							level.parseLevel( levelFiles[currentLevel] );
						}
						break;

					case '\u0001':
						board.select(1);
						Menu.reset();
						lastKeyTime = 0L;
						nextBackground = 5;
						nextTransitionType = 0;
						break;

					case '\u0003':
					case '4':
						board.scrollUp();
						nextBackground = levelBackgrounds[currentLevel];
						nextTransitionType = 1;
						break;

					case '\u0004':
					case '6':
						board.scrollDown();
						nextBackground = levelBackgrounds[currentLevel];
						nextTransitionType = -1;
						break;

				}
				continue;
			}
			if ( state == 10 ) {
				switch ( key ) {
					case '\0':
					case '\u0002':
					case '5':
						if ( menu.selectedText().equals( GameRenderer.texts[6] ) ) {
							state = 5;
							menu.mode = 2;
							menu.setSpeed( 1, Sparks.freeCount / 6 );
							menu.setTiming( 0, 0, 60 );
							menu.transition = 0;
							menu.select( menu.indexOf( GameRenderer.texts[14] ) );
						} else if ( menu.selectedText().startsWith( GameRenderer.texts[21] ) ) {
							soundEnabled = !soundEnabled;
							if ( soundEnabled ) {
								menu.setLabel( 2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[25] );
								menu.setLabel( 1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[25] );
							} else {
								menu.setLabel( 2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[26] );
								menu.setLabel( 1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[26] );
							}
						} else if ( menu.selectedText().startsWith( GameRenderer.texts[22] ) ) {
							vibrationEnabled = !vibrationEnabled;
							if ( vibrationEnabled ) {
								Display.getDisplay( midlet ).vibrate( 200 );
								menu.setLabel( 1, 1, GameRenderer.texts[22] + " " + GameRenderer.texts[25] );
								menu.setLabel( 2, 4, GameRenderer.texts[22] + " " + GameRenderer.texts[25] );
							} else {
								menu.setLabel( 1, 1, GameRenderer.texts[22] + " " + GameRenderer.texts[26] );
								menu.setLabel( 2, 4, GameRenderer.texts[22] + " " + GameRenderer.texts[26] );
							}
						} else if ( menu.selectedText().startsWith( GameRenderer.texts[23].substring( 0, 4 ) ) ) {
							invertedControls = !invertedControls;
							if ( invertedControls ) {
								menu.setLabel( 1, menu.indexOf( GameRenderer.texts[24] ), GameRenderer.texts[23] );
							} else {
								menu.setLabel( 1, menu.indexOf( GameRenderer.texts[23] ), GameRenderer.texts[24] );
							}
						} else if ( menu.selectedText().equals( GameRenderer.texts[19] ) ) {
							state = 13;
							menu.mode = 4;
							menu.title = GameRenderer.texts[19];
						}
						break;

					case '\u0001':
						state = 5;
						menu.mode = 2;
						menu.setSpeed( 1, Sparks.freeCount / 6 );
						menu.setTiming( 0, 0, 60 );
						menu.transition = 0;
						menu.select( menu.indexOf( GameRenderer.texts[14] ) );
						break;

					case '\u0003':
					case '4':
						menu.up();
						break;

					case '\u0004':
					case '6':
						menu.down();
						break;

				}
				continue;
			}
			if ( state == 13 ) {
				switch ( key ) {
					case '\0':
						currentLevel = 0;
						for ( int i = 0; i < 50; i++ ) {
							levelTimes[i] = 0L;
							levelScores[i] = 0;
							levelBestStars[i] = 0;
						}
						totalScore = RandomUtil.sum( levelScores );
						totalStars = RandomUtil.sum( levelBestStars );
						for ( int i = 0; i < 25; i++ ) {
							trophyProgress[i] = 0;
							trophyEarned[i] = false;
							trophyVisible[i] = true;
							trophyNew[i] = false;
						}
						earnedTrophies = RandomUtil.countTrue( trophyEarned );
						trophyPointTotal = sumTrophyPoints();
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
						break;

					case '\u0001':
						break;

					default:
						continue;

				}
				state = 10;
				menu.mode = 2;
				continue;
			}
			if ( state == 14 ) {
				switch ( key ) {
					case '\0':
						saveConfig();
						midlet.running = false;
						running = false;
						break;

					case '\u0001':
						state = 5;
						menu.mode = 2;
						break;
				}
				continue;
			}
		}
	}

	private void handleGameInput()
	{
		while( input.available ) {
			char key = input.next();
			if ( input.modifier != 0 )
				continue;
			checkCheatCode( key );
			if ( state == 15 ) {
				switch ( key ) {
					case '\0':
					case '\u0002':
					case '5':
						GameLevel.frameCounter = 1L;
						FixedMath.sqrtCalls = 0L;
						state = 16;
						level.layoutSecond();
						stopwatch.stop();
						stopwatch.play();
						break;

					case '\u0001':
						state = 6;
						level.layoutFlat();
						board.resetLayout();
						break;
				}
				continue;
			}
			if ( state == 22 ) {
				switch ( key ) {
					case '\0':
					case '\u0002':
					case '5':
						state = 16;
						level.layoutSecond();
						stopwatch.play();
						break;

				}
				continue;
			}
			if ( state == 20 ) {
				switch ( key ) {
					case '\0':
					case '\u0002':
					case '5':
						if ( menu.selectedText().equals( GameRenderer.texts[15] ) ) {
							state = 21;
						} else if ( menu.selectedText().startsWith( GameRenderer.texts[21] ) ) {
							soundEnabled = !soundEnabled;
							if ( soundEnabled ) {
								menu.setLabel( 2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[25] );
								menu.setLabel( 1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[25] );
							} else {
								menu.setLabel( 2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[26] );
								menu.setLabel( 1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[26] );
							}
						} else if ( menu.selectedText().startsWith( GameRenderer.texts[22] ) ) {
							vibrationEnabled = !vibrationEnabled;
							if ( vibrationEnabled ) {
								Display.getDisplay( midlet ).vibrate( 200 );
							}
							menu.setLabel( 1, 1, vibrationEnabled ? GameRenderer.texts[22] + " " + GameRenderer.texts[25] : GameRenderer.texts[22] + " " + GameRenderer.texts[26] );
							menu.setLabel( 2, 4, vibrationEnabled ? GameRenderer.texts[22] + " " + GameRenderer.texts[25] : GameRenderer.texts[22] + " " + GameRenderer.texts[26] );
						} else if ( menu.selectedText().equals( GameRenderer.texts[8] ) ) {
							state = 16;
							stopwatch.play();
						} else if ( menu.selectedText().equals( GameRenderer.texts[9] ) ) {
							state = 16;
							level.parseLevel( levelFiles[currentLevel] );
							stopwatch.stop();
							stopwatch.play();
							GameLevel.frameCounter = 1L;
							FixedMath.sqrtCalls = 0L;
						} else if ( menu.selectedText().equals( GameRenderer.texts[17] ) ) {
							state = 6;
							board.reset();
						}
						break;

					case '\u0001':
						state = 16;
						stopwatch.play();
						break;

					case '\u0003':
					case '4':
						menu.up();
						break;

					case '\u0004':
					case '6':
						menu.down();
						break;

				}
				continue;
			}
			if ( state == 17 ) {
				switch ( key ) {
					case '\0':
					case '\u0002':
					case '5':
						if ( editorMode ) {
							state = 24;
							level.loadLevel( "/editor.lev" );
							stopwatch.stop();
							stopwatch.play();
							GameLevel.frameCounter = 1L;
							FixedMath.sqrtCalls = 0L;
						} else {
							newTrophyIndex = -1;
							for ( int i = 0; i < 25; i++ ) {
								if ( trophyNew[i] ) {
									state = 9;
									newTrophyIndex = i;
									trophyNew[i] = false;
									break;
								}
							}
							if ( newTrophyIndex == -1 ) {
								state = 6;
								if ( currentLevel < 49 ) {
									board.scrollDown();
								}
								board.resetLayout();
							}
						}
						break;

				}
				continue;
			}
			if ( ( state == 18 ) || ( state == 19 ) ) {
				switch ( key )
				{
					case '\0':
					case '\u0002':
					case '5':
						if ( editorMode ) {
							state = 24;
							level.loadLevel( "/editor.lev" );
							stopwatch.stop();
							stopwatch.play();
							GameLevel.frameCounter = 1L;
							FixedMath.sqrtCalls = 0L;
						} else {
							state = 15;
							level.parseLevel( levelFiles[currentLevel] );
						}
						break;

					case '\u0001':
						state = 6;
						board.resetLayout();
						break;

				}
				continue;
			}
			if ( state == 9 ) {
				switch ( key )
				{
					case '\0':
					case '\u0002':
					case '5':
						newTrophyIndex = -1;
						for ( int i = 0; i < 25; i++ ) {
							if ( trophyNew[i] ) {
								newTrophyIndex = i;
								trophyNew[i] = false;
								break;
							}
						}
						if ( newTrophyIndex == -1 ) {
							state = 6;
							if ( currentLevel < 49 ) {
								board.scrollDown();
							}
							board.resetLayout();
						}
						break;

				}
			}
		}
	}

	private static void handlePlayInput()
	{
		while( input.available ) {
			char key = input.next();
			if ( input.modifier != 0 ) {
				turningLeft = false;
				turningRight = false;
				continue;
			}
			switch ( key ) {
				case '\0':
					turningLeft = false;
					turningRight = false;
					state = 22;
					stopwatch.pause();
					GameLevel.resetStates();
					GameLevel.pendingDraw = true;
					// Center the top and bottom panels vertically on the screen
					targetY[7] = ( 208 - sizeH[7] - sizeH[8] ) / 2;
					curY[7] = targetY[7];
					targetY[8] = targetY[7] + sizeH[7];
					curY[8] = targetY[8];
					break;

				case '\u0001':
					turningLeft = false;
					turningRight = false;
					state = 20;
					menu.mode = 2;
					menu.setTiming( 2, 0, 60 );
					menu.transition = 2;
					menu.select( 0 );
					stopwatch.pause();
					GameLevel.resetStates();
					break;

				case '\u0003':
				case '4':
					lastTurnTime = System.currentTimeMillis();
					if ( invertedControls ) {
						turningLeft = false;
						turningRight = true;
						GameLevel.turnSpeed = GameLevel.turnStartSpeed;
					} else {
						turningLeft = true;
						turningRight = false;
						GameLevel.turnSpeed = -GameLevel.turnStartSpeed;
					}
					break;

				case '\u0004':
				case '6':
					lastTurnTime = System.currentTimeMillis();
					if ( invertedControls ) {
						turningLeft = true;
						turningRight = false;
						GameLevel.turnSpeed = -GameLevel.turnStartSpeed;
					} else {
						turningLeft = false;
						turningRight = true;
						GameLevel.turnSpeed = GameLevel.turnStartSpeed;
					}
					break;

				case '#':
					if ( state == 24 ) {
						level.loadLevel( "/editor.lev" );
						stopwatch.stop();
						stopwatch.play();
						GameLevel.frameCounter = 1L;
						FixedMath.sqrtCalls = 0L;
					} else if ( cheatUnlocked ) {
						state = 17;
						level.finishLevel();
					}
					break;

				case '*':
					if ( state == 24 ) {
						debugOverlay = !debugOverlay;
					} else if ( cheatUnlocked ) {
						debugOverlay = !debugOverlay;
					}
					break;

				default:
					if ( state == 16 ) {
						for ( int i = 0; i < GameLevel.spriteCount; i++ ) {
							if ( ( GameLevel.sprites[i].key == key ) && ( GameLevel.sprites[i].kind == 7 || GameLevel.sprites[i].kind == 9 ) ) {
								GameLevel.sprites[i].trigger();
							}
						}
						for ( int i = 0; i < GameLevel.doorCount; i++ ) {
							if ( GameLevel.doors[i].key == key ) {
								GameLevel.doors[i].toggle();
							}
						}
					}
			}
		}
		if ( !turningLeft && !turningRight ) {
			if ( GameLevel.turnSpeed > 0 ) {
				GameLevel.turnSpeed = Math.max( 0, GameLevel.turnSpeed - 1 );
			} else if ( GameLevel.turnSpeed < 0 ) {
				GameLevel.turnSpeed = Math.min( 0, GameLevel.turnSpeed + 1 );
			}
		} else if ( turningLeft ) {
			if ( frameTime - lastTurnTime > GameLevel.turnDelay ) {
				lastTurnTime = System.currentTimeMillis();
				GameLevel.turnSpeed = Math.max( GameLevel.turnSpeed - GameLevel.turnAcceleration, -GameLevel.maxTurnSpeed );
			}
		} else if ( turningRight ) {
			if ( frameTime - lastTurnTime > GameLevel.turnDelay ) {
				lastTurnTime = System.currentTimeMillis();
				GameLevel.turnSpeed = Math.min( GameLevel.turnSpeed + GameLevel.turnAcceleration, GameLevel.maxTurnSpeed );
			}
		}
		GameLevel.angle += GameLevel.turnSpeed;
		if ( GameLevel.angle > 0 ) {
			GameLevel.angle %= 360;
		} else if ( GameLevel.angle < 0 ) {
			GameLevel.angle += 360;
		}
		if ( !trophyEarned[21] ) {
			trophyProgress[19] += Math.abs( GameLevel.turnSpeed );
			trophyProgress[20] += Math.abs( GameLevel.turnSpeed );
			trophyProgress[21] += Math.abs( GameLevel.turnSpeed );
		}
	}

	public final void paint( Graphics g )
	{
		switch ( state ) {
			case 1:
				GameRenderer.renderSplash( g );
				break;

			case 2:
				GameRenderer.renderLogo( g );
				break;

			case 3:
				GameRenderer.renderTitle( g );
				break;

			case 4:
				renderer.renderProgressBar( g );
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
				renderer.renderPanel( g );
				break;

			case 6:
				board.paint( g );
				break;

			case 7:
			case 8:
				renderer.renderWithOverlay( g );
				break;

			case 5:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				renderer.renderScreen( g );
				break;

			case 26:
				renderer.renderLoading( g );
				break;


		}
		frameCount++;
		idleFrames++;
		if ( debugOverlay ) {
			DebugOverlay.render( g );
		}
	}

	public static void collectGarbage()
	{
		System.gc();
	}

	// Typing this digit sequence enables the cheat mode
	private static void checkCheatCode( char key )
	{
		if ( key == "19771106".charAt( cheatIndex ) ) {
			cheatIndex++;
		} else {
			cheatIndex = 0;
		}
		if ( cheatIndex == "19771106".length() ) {
			cheatUnlocked = true;
			cheatIndex = 0;
		}
		if ( cheatUnlocked ) {
			totalStars = 250;
			timeLimit = 61000L;
		}
	}

	public static boolean isUnlocked( int index )
	{
		if ( cheatUnlocked ) {
			return true;
		}
		switch ( index )
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				if ( solvedCount >= trophyThresholds[index] ) {
					return true;
				}
				return false;

			case 5:
			case 6:
			case 7:
			case 8:
				if ( totalStars >= trophyThresholds[index] ) {
					return true;
				}
				return false;

			case 9:
			case 10:
			case 11:
			case 12:
				if ( perfectCount >= trophyThresholds[index] ) {
					return true;
				}
				return false;

			case 17:
			case 18:
				return false;
		}
		if ( trophyProgress[index] >= trophyThresholds[index] ) {
			return true;
		}
		return false;
	}

	public static int countPlayedLevels()
	{
		int count = 0;
		for ( int i = 0; i < 50; i++ ) {
			if ( levelBestStars[i] > 0 ) {
				count++;
			}
		}
		return count;
	}

	public static int countPerfectLevels()
	{
		int count = 0;
		for ( int i = 0; i < 50; i++ ) {
			if ( levelBestStars[i] == 5 ) {
				count++;
			}
		}
		return count;
	}

	public static int sumTrophyPoints()
	{
		int total = 0;
		for ( int i = 0; i < 25; i++ ) {
			if ( trophyEarned[i] ) {
				total += trophyPoints[i];
			}
		}
		return total;
	}

	private static void setupSprites()
	{
		curX[0] = 104;
		curY[0] = 5;
		sizeW[0] = GameRenderer.imageWidths[8];
		sizeH[0] = GameRenderer.imageHeights[8];
		curX[1] = 104;
		curY[1] = GameRenderer.fonts[0].width;
		sizeW[1] = 0;
		sizeH[1] = 0;
		curX[2] = 104;
		curY[2] = -2 * GameRenderer.fonts[0].width;
		sizeW[2] = 208;
		sizeH[2] = 40;
		curX[3] = 0;
		curY[3] = 208;
		sizeW[3] = 208;
		sizeH[3] = 100;
		curX[4] = -GameRenderer.imageWidths[11];
		curY[4] = 150;
		sizeW[4] = GameRenderer.imageWidths[11];
		sizeH[4] = GameRenderer.imageHeights[11];
		curX[5] = 104;
		curY[5] = -60;
		sizeW[5] = 60;
		sizeH[5] = 56;
		curX[6] = 208 + GameRenderer.imageWidths[12];
		curY[6] = 150;
		sizeW[6] = GameRenderer.imageWidths[12];
		sizeH[6] = GameRenderer.imageHeights[12];
		curX[7] = 0;
		curY[7] = -60;
		sizeW[7] = 208;
		sizeH[7] = 60;
		targetH[7] = 60;
		curX[8] = 0;
		curY[8] = 268;
		sizeW[8] = 208;
		sizeH[8] = 60;
		targetH[8] = 60;
	}

	public static void animateSprites( int speed, int easing )
	{
		animating = false;
		for ( int i = 0; i < 9; i++ ) {
			int diff = targetX[i] - curX[i];
			if ( diff != 0 ) {
				int delta = Math.max( speed, Math.abs( diff / easing ) );
				if ( Math.abs( diff ) < delta ) {
					curX[i] = targetX[i];
				} else if ( diff > 0 ) {
					curX[i] += delta;
				} else if ( diff < 0 ) {
					curX[i] -= delta;
				}
			}
			diff = targetY[i] - curY[i];
			if ( diff != 0 ) {
				int delta;
				if ( ( state == 15 || state == 17 || state == 18 ) && ( i == 7 || i == 8 ) ) {
					delta = 20;
				} else {
					delta = Math.max( speed, Math.abs( diff / easing ) );
				}
				if ( Math.abs( diff ) < delta ) {
					curY[i] = targetY[i];
				} else if ( diff > 0 ) {
					curY[i] += delta;
				} else if ( diff < 0 ) {
					curY[i] -= delta;
				}
			}
			diff = targetW[i] - sizeW[i];
			if ( diff != 0 ) {
				int delta = Math.max( speed, ( 8 - easing ) * speed );
				if ( Math.abs( diff ) < delta ) {
					sizeW[i] = targetW[i];
				} else if ( diff > 0 ) {
					sizeW[i] += delta;
				} else if ( diff < 0 ) {
					sizeW[i] -= delta;
				}
			}
			diff = targetH[i] - sizeH[i];
			if ( diff != 0 ) {
				int delta = Math.max( speed, ( 8 - easing ) * speed );
				if ( Math.abs( diff ) < delta ) {
					sizeH[i] = targetH[i];
				} else if ( diff > 0 ) {
					sizeH[i] += delta;
				} else if ( diff < 0 ) {
					sizeH[i] -= delta;
				}
			}
			visible[i] = false;
			if ( sizeW[i] != 0 || sizeH[i] != 0 ) {
				if ( ( ( 0 <= curX[i] && curX[i] < 208 ) || ( 0 <= curX[i] + sizeW[i] && curX[i] + sizeW[i] < 208 ) ) &&
					( ( 0 <= curY[i] && curY[i] < 208 ) || ( 0 <= curY[i] + sizeH[i] && curY[i] + sizeH[i] < 208 ) ) ) {
					visible[i] = true;
					animating = true;
				}
			}
		}
	}

	public static void saveScores()
	{
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream( os );
			StringBuffer buff = new StringBuffer();
			System.out.println( "*** saveScores() ***" );
			for ( int i = 0; i < 50; i++ ) {
				buff.append( levelTimes[i] );
				buff.append( "#" );
				buff.append( levelScores[i] );
				buff.append( "#" );
				buff.append( levelBestStars[i] );
				buff.append( "#" );
			}
			ds.writeUTF( buff.toString() );
			ResourceLoader.save( "Scores", os );
			ds.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveTrophies()
	{
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream( os );
			StringBuffer buff = new StringBuffer();
			System.out.println( "*** saveTrophies() ***" );
			for ( int i = 0; i < 25; i++ ) {
				buff.append( trophyProgress[i] );
				buff.append( "#" );
				buff.append( trophyEarned[i] ? 1 : 0 );
				buff.append( "#" );
				buff.append( trophyVisible[i] ? 1 : 0 );
				buff.append( "#" );
				buff.append( trophyNew[i] ? 1 : 0 );
				buff.append( "#" );
			}
			ds.writeUTF( buff.toString() );
			ResourceLoader.save( "Trophies", os );
			ds.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveConfig()
	{
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream( os );
			StringBuffer buff = new StringBuffer();
			System.out.println( "*** saveConfig() ***" );
			buff.append( currentLevel );
			buff.append( "#" );
			buff.append( invertedControls ? 1 : 0 );
			buff.append( "#" );
			buff.append( vibrationEnabled ? 1 : 0 );
			buff.append( "#" );
			ds.writeUTF( buff.toString() );
			ResourceLoader.save( "Config", os );
			ds.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String nextToken( String text )
	{
		if ( text == null )
			return "0";
		String result = "";
		while( text.charAt( parsePos ) != '#' ) {
			result = result + text.charAt( parsePos );
			parsePos++;
		}
		parsePos++;
		return result;
	}

	private void loadScores()
	{
		try {
			DataInputStream ds = ResourceLoader.open( "Scores" );
			if ( ds == null ) {
				saveScores();
			} else {
				String text = ds.readUTF();
				ds.close();
				parsePos = 0;
				System.out.println( "*** loadScores() ***" );
				for ( int i = 0; i < 50; i++ ) {
					levelTimes[i] = Long.parseLong( nextToken( text ) );
					levelScores[i] = Integer.parseInt( nextToken( text ) );
					levelBestStars[i] = Integer.parseInt( nextToken( text ) );
				}
				totalScore = RandomUtil.sum( levelScores );
				totalStars = RandomUtil.sum( levelBestStars );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadTrophies()
	{
		try {
			DataInputStream ds = ResourceLoader.open( "Trophies" );
			if ( ds == null ) {
				saveTrophies();
			} else {
				String text = ds.readUTF();
				ds.close();
				parsePos = 0;
				System.out.println( "*** loadTrophies() ***" );
				for ( int i = 0; i < 25; i++ ) {
					trophyProgress[i] = Integer.parseInt( nextToken( text ) );
					trophyEarned[i] = Integer.parseInt( nextToken( text ) ) == 1;
					trophyVisible[i] = Integer.parseInt( nextToken( text ) ) == 1;
					trophyNew[i] = Integer.parseInt( nextToken( text ) ) == 1;
				}
				earnedTrophies = RandomUtil.countTrue( trophyEarned );
				trophyPointTotal = sumTrophyPoints();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadConfig()
	{
		try {
			DataInputStream ds = ResourceLoader.open( "Config" );
			if ( ds == null ) {
				saveConfig();
			} else {
				String text = ds.readUTF();
				ds.close();
				parsePos = 0;
				System.out.println( "*** loadConfig() ***" );
				currentLevel = Integer.parseInt( nextToken( text ) );
				invertedControls = Integer.parseInt( nextToken( text ) ) == 1;
				vibrationEnabled = Integer.parseInt( nextToken( text ) ) == 1;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showNotify()
	{
		midlet.startApp();
	}

	public final void hideNotify()
	{
		midlet.pauseApp();
	}

	public final void keyPressed( int keyCode )
	{
		lastKey = keyCode;
		lastKeyTime = System.currentTimeMillis();
		input.press( keyCode );
	}

	public final void keyReleased( int keyCode )
	{
		input.release( keyCode );
	}

	public final void gameLoop()
	{
		running = true;
		while( running ) {
			frameTime = System.currentTimeMillis() - startTime;
			updateState();
			repaint();
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - startTime;
			// Keep each frame at roughly 66 ms
			if ( ( elapsed - frameTime ) < 66L ) {
				sleepMillis( 66 - (int) ( elapsed - frameTime ) );
			} else {
				sleepMillis( 5 );
			}
		}
	}

	private static void sleepMillis( int m )
	{
		try {
			Thread.sleep( m );
		} catch (InterruptedException exception) {
		}
	}
}
