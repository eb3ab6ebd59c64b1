/*
 * Holds one expression with the names of its image and audio files. All four values are fixed at
 * construction because there are no setters, and the three getters return them unchanged.
 */
package ads.rate;

public final class ExpressionItem {
    private String expression;
    private String imageName;
    private int index;
    private String audioName;

    public ExpressionItem(String expression, String imageName, int index, String audioName) {
        this.expression = expression;
        this.imageName = imageName;
        this.index = index;
        this.audioName = audioName;
    }

    public final String getExpression() {
        return expression;
    }

    public final String getImageName() {
        return imageName;
    }

    public final String getAudioName() {
        return audioName;
    }
}
