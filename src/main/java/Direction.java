/**
 * Declares shared constants and per-object fields and has no methods, so no call order applies.
 * The byte constants cover directions, numeric codes and levels. The public fields hold position,
 * size, health, motion, timing and team values that other code reads and writes directly. The
 * class is abstract, so only subclasses can be instantiated.
 */
public abstract class Direction {

   /**
    * The DIR_ constants run from 0 to 8 with no gaps. The three diagonals follow the four straight
    * directions, and there is no up-left value.
    */
   public static final byte DIR_CENTER = 0;

   public static final byte DIR_UP = 1;

   public static final byte DIR_RIGHT = 2;

   public static final byte DIR_DOWN = 3;

   public static final byte DIR_LEFT = 4;

   public static final byte DIR_UP_RIGHT = 5;

   public static final byte DIR_DOWN_RIGHT = 6;

   public static final byte DIR_DOWN_LEFT = 7;

   public static final byte DIR_UP_ACTION = 8;

   /**
    * The nine entries line up with DIR_CENTER through DIR_UP_ACTION, so a DIR_ value can index
    * this array directly. It is an instance field, so each object holds its own reference.
    */
   String[] directionNames = {
       "0", //0
       "上", //1
       "右", //2
       "下", //3
       "左", //4
       "右上", //5
       "右下", //6
       "左下", //7
       "作上"};

    /**
     * Each CODE_ constant equals the number in its name, so callers can compare against raw bytes.
     * Some numbers such as 16, 26 and 27 have no constant, and 45 is declared before 42.
     */
    public static final byte CODE_4 = 4;

    public static final byte CODE_5 = 5;

    public static final byte CODE_6 = 6;

    public static final byte CODE_7 = 7;

    public static final byte CODE_8 = 8;

    public static final byte CODE_9 = 9;

    public static final byte CODE_10 = 10;

    public static final byte CODE_11 = 11;

    public static final byte CODE_12 = 12;

    public static final byte CODE_13 = 13;

    public static final byte CODE_14 = 14;

    public static final byte CODE_15 = 15;

    public static final byte CODE_17 = 17;

    public static final byte CODE_18 = 18;

    public static final byte CODE_19 = 19;

    public static final byte CODE_20 = 20;

    public static final byte CODE_21 = 21;

    public static final byte CODE_22 = 22;

    public static final byte CODE_23 = 23;

    public static final byte CODE_24 = 24;

    public static final byte CODE_25 = 25;

    public static final byte CODE_28 = 28;

    public static final byte CODE_29 = 29;

    public static final byte CODE_30 = 30;

    public static final byte CODE_31 = 31;

    public static final byte CODE_32 = 32;

    public static final byte CODE_35 = 35;

    public static final byte CODE_36 = 36;

    public static final byte CODE_37 = 37;

    public static final byte CODE_38 = 38;

    public static final byte CODE_39 = 39;

    public static final byte CODE_40 = 40;

    public static final byte CODE_45 = 45;

    public static final byte CODE_42 = 42;

    public static final byte CODE_51 = 51;

    public static final byte CODE_52 = 52;

    public static final byte CODE_53 = 53;

    public static final byte CODE_54 = 54;

    public static final byte CODE_55 = 55;

    public static final byte CODE_56 = 56;

    public static final byte CODE_57 = 57;

   public short delay;

   public int posX;

   public int posY;

   public int sizeW;

   public int sizeH;

   public int frame;

   public int radius;

   public int angle;

   public int hp;

   public int maxHp;

   public int offsetX;

   public int offsetY;

   public int colorIndex;

   /**
    * Starts at 1 rather than 0, unlike the other int fields, which default to zero.
    */
   public int scale = 1;

   public static final int LEVEL_1 = 1;

   public static final int LEVEL_2 = 2;

   public static final int LEVEL_3 = 3;

   public static final int LEVEL_4 = 4;

   public static final int LEVEL_5 = 5;

   /**
    * Starts equal to LEVEL_5, the highest level constant declared here.
    */
   public int maxLevel = 5;

   public int health;

   public int maxHealth;

   public int dirIndex;

   public int hitBoxW;

   public int hitBoxH;

   public int groupId;

   public int priority;

   public int state;

   public int speedX;

   public int kind;

   public int velocityX;

   public int velocityY;

   public int timer;

   public int timeLeft;

   public int rotation;

   public boolean active;

   public int cooldown;

   public short hitCount;

   public int spawnCount;

   public short weight;

   public short damage;

   public byte team;
}
