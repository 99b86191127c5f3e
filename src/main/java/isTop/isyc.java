/*
 * Reports a boolean flag that is always false.
 */
package isTop;

public class isyc {
    public static boolean Getisyc(){
		boolean isyc=false;
		return isyc;
	}

}
