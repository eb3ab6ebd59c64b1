package ads.rate;

/**
 * One matrix question: the four pictures of the 2x2 matrix (pic1 to pic4), the three other
 * pictures offered to drag (choice1 to choice3), and which of pic3 or pic4 is hidden (type 3 or
 * 4). Image names carry their folder, e.g. "matrixgame/circle_red".
 */
public final class MatrixItem {
    private final String pic1;
    private final String pic2;
    private final String pic3;
    private final String pic4;
    private final String choice1;
    private final String choice2;
    private final String choice3;
    private final int type;

    public MatrixItem(String pic1, String pic2, String pic3, String pic4,
                      String choice1, String choice2, String choice3, int type) {
        this.pic1 = pic1;
        this.pic2 = pic2;
        this.pic3 = pic3;
        this.pic4 = pic4;
        this.choice1 = choice1;
        this.choice2 = choice2;
        this.choice3 = choice3;
        this.type = type;
    }

    public String pic1() {
        return pic1;
    }

    public String pic2() {
        return pic2;
    }

    public String pic3() {
        return pic3;
    }

    public String pic4() {
        return pic4;
    }

    public String choice1() {
        return choice1;
    }

    public String choice2() {
        return choice2;
    }

    public String choice3() {
        return choice3;
    }

    public int type() {
        return type;
    }
}
