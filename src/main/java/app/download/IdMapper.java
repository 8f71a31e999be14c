/*
 * Static lookup tables of {local code, cloud code} pairs; the shown lookups scan one table
 * linearly and return the cloud code of the first pair whose local code matches, or -1 when none
 * does.
 */
package app.download;

public class IdMapper {

	// A: { local code, cloud code }
	public static final int[][] codeMapA = {
			{ 0, 241 },
			{ 1, 241 },
			{ 11, 242 },
			{ 14, 242 },
			{ 17, 243 },
			{ 18, 244 },
			{ 15, 240 },
			{ 16, 240 },
			{ 12, 245 },
			{ 13, 245 }
	};

	// B: { local code, cloud code }
	public static final int[][] codeMapB = {{304,96},
	        {305,97},
	        {307,99},
	        {308,100},
	        {310,102},
	        {311,103},
	        {314,4},
	        {315,108},
	        {316,3},
            {317,106},
            {318,107},
            
	};

	// C: { local code, cloud code }
	public static final int[][] codeMapC = { 
	        { 0, 0 },
			{ 1, 1 },
			{ 3, 11 },
			{ 4, 14 },
			{ 2, 17 },
			{ 5, 18 },
			{ 16, 15 },
			{ 17, 16 },
			
	};

	// D: { local code, cloud code }
    public static final int[][] codeMapD = { 
            { 19, 19 },
            { 20, 20 },
            { 21, 21 },
            { 22, 22 },
            { 96, 96 },
            { 97, 97 },
            { 99, 99 },
            { 100, 100 },
            { 106, 106 },
            { 107, 107 },
            { 108, 108 }, 
            { 4, 4 },
            { 3, 3 }
            
    };
    
    
	// E: { local code, cloud code }
    public static final int[][] codeMapE = { 
            {19,19},
            {20,20},
            {21,21},
            {22,22},
            {96,96},
            {97,97},
            {99,99},
            {100,100},
            {102,102},
            {103,103},
            {109,4},
            {108,108},
            {106,106},
            {107,107},
            
    };
    
	/**
	 * For example, 305 returns 97, and a code absent from codeMapB, such as 999, returns -1.
	 */
	public static int mapToCodeB(int src) {
		for (int[] pair : codeMapB) {
			if (pair[0] == src) {
				return pair[1];
			}
		}
		return -1;
	}

	/**
	 * Several local codes may share one cloud code, so the mapping cannot be reversed uniquely.
	 */
	public static int mapToCodeC(int src) {
		for (int[] pair : codeMapC) {
			if (pair[0] == src) {
				return pair[1];
			}
		}
		return -1;
	}
}
