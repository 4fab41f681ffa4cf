public interface Drawable {

    final static char key0[] = {48};
    final static char key1[] = {49, 46, 45};
    final static char key2[] = {65, 66, 67, 50};
    final static char key3[] = {68, 69, 70, 51};
    final static char key4[] = {71, 72, 73, 52};
    final static char key5[] = {74, 75, 76, 53};
    final static char key6[] = {77, 78, 79, 54};
    final static char key7[] = {80, 81, 82, 83, 55};
    final static char key8[] = {84, 85, 86, 56};
    final static char key9[] = {87, 88, 89, 90, 57};
}
