/**
 * Holds ten constant character tables, one per numeric key from 0 to 9, which every class
 * implementing the interface can read by its simple name without qualification.
 */
public interface Drawable {

    final static char KEY0_CHARS[] = {48};
    final static char KEY1_CHARS[] = {49, 46, 45};
    final static char KEY2_CHARS[] = {65, 66, 67, 50};
    final static char KEY3_CHARS[] = {68, 69, 70, 51};
    final static char KEY4_CHARS[] = {71, 72, 73, 52};
    final static char KEY5_CHARS[] = {74, 75, 76, 53};
    final static char KEY6_CHARS[] = {77, 78, 79, 54};
    final static char KEY7_CHARS[] = {80, 81, 82, 83, 55};
    final static char KEY8_CHARS[] = {84, 85, 86, 56};
    final static char KEY9_CHARS[] = {87, 88, 89, 90, 57};
}
