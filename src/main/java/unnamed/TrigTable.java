package unnamed;

import java.util.Random;

/**
 * Integer trigonometry in whole degrees; sin and cos return values scaled by 1024, so 1024 stands
 * for 1.0.
 */
public final class TrigTable {
	private static Random random = new Random();
	// sine of 0..90 degrees, scaled by 1024
	private static int[] sineTable;

	static {
		int[] table = new int[91];
		table[0] = 0;
		table[1] = 18;
		table[2] = 36;
		table[3] = 54;
		table[4] = 71;
		table[5] = 89;
		table[6] = 107;
		table[7] = 125;
		table[8] = 143;
		table[9] = 160;
		table[10] = 178;
		table[11] = 195;
		table[12] = 213;
		table[13] = 230;
		table[14] = 248;
		table[15] = 265;
		table[16] = 282;
		table[17] = 299;
		table[18] = 316;
		table[19] = 333;
		table[20] = 350;
		table[21] = 367;
		table[22] = 384;
		table[23] = 400;
		table[24] = 417;
		table[25] = 433;
		table[26] = 449;
		table[27] = 465;
		table[28] = 481;
		table[29] = 496;
		table[30] = 512;
		table[31] = 527;
		table[32] = 543;
		table[33] = 558;
		table[34] = 573;
		table[35] = 587;
		table[36] = 602;
		table[37] = 616;
		table[38] = 630;
		table[39] = 644;
		table[40] = 658;
		table[41] = 672;
		table[42] = 685;
		table[43] = 698;
		table[44] = 711;
		table[45] = 724;
		table[46] = 737;
		table[47] = 749;
		table[48] = 761;
		table[49] = 773;
		table[50] = 784;
		table[51] = 796;
		table[52] = 807;
		table[53] = 818;
		table[54] = 828;
		table[55] = 839;
		table[56] = 849;
		table[57] = 859;
		table[58] = 868;
		table[59] = 878;
		table[60] = 887;
		table[61] = 896;
		table[62] = 904;
		table[63] = 912;
		table[64] = 920;
		table[65] = 928;
		table[66] = 936;
		table[67] = 943;
		table[68] = 949;
		table[69] = 956;
		table[70] = 962;
		table[71] = 968;
		table[72] = 974;
		table[73] = 979;
		table[74] = 984;
		table[75] = 989;
		table[76] = 994;
		table[77] = 998;
		table[78] = 1002;
		table[79] = 1005;
		table[80] = 1008;
		table[81] = 1011;
		table[82] = 1014;
		table[83] = 1016;
		table[84] = 1018;
		table[85] = 1020;
		table[86] = 1022;
		table[87] = 1023;
		table[88] = 1023;
		table[89] = 1024;
		table[90] = 1024;
		sineTable = table;
		short[] arcSin = { 17, 35, 53, 71, 89, 107, 125, 143, 162, 180, 199,
				217, 236, 255, 274, 293, 313, 332, 352, 372, 393, 413, 434,
				455, 477, 499, 521, 544, 567, 591, 615, 639, 664, 690, 717,
				743, 771, 800, 829, 859, 890, 922, 954, 988, 1024 };
	}

	/**
	 * Returns base plus a random value from 0 to range inclusive. Math.abs is needed because the
	 * remainder keeps the sign of nextInt(). Example: (10, 3) gives 10 to 13. If range is 0 or
	 * negative, base is returned unchanged.
	 */
	public static final int randomOffset(int base, int range) {
		return base + (range > 0 ? Math.abs(random.nextInt() % (range + 1)) : 0);
	}

	/**
	 * Scales value by scale/total, multiplying first so precision is not lost. Example: (3, 4, 100)
	 * gives 75. A zero divisor yields 0, and the product must fit in an int.
	 */
	public static final int proportion(int value, int total, int scale) {
		if (total == 0) {
			return 0;
		}
		return value * scale / total;
	}

	/**
	 * Returns a random value from min to max inclusive. Example: (-20, 40) gives -20 to 40.
	 */
	public static final int random(int min, int max) {
		return randomOffset(min, max - min);
	}

	public static final int sin(int degrees) {
		int angle;
		// Java's % keeps the dividend's sign, so -30 gives -30, which is shifted to 330.
		if ((angle = degrees % 360) < 0) {
			angle += 360;
		}
		// Folds each quadrant onto the 0..90 table. Example: 150 reads table[30] = 512, and 200
		// gives -table[20] = -350.
		if (angle <= 90) {
			return sineTable[angle];
		}
		if (angle <= 180) {
			return sineTable[180 - angle];
		}
		if (angle <= 270) {
			return -sineTable[angle - 180];
		}
		return -sineTable[360 - angle];
	}

	public static final int cos(int degrees) {
		// A quarter-turn shift, so cos(0) = sin(90) = 1024.
		return sin(degrees + 90);
	}

}
