/*
 * Holds a sentence's text together with its ID string; neither can change after construction,
 * since there are no setters.
 */
package ads.rate;

import kotlin.jvm.internal.Intrinsics;

public final class Sentence {
   private String sentenceID;
   private String sentence;

   public Sentence(String sentenceID, String sentence) {
      super();
      // A null ID or a null text makes construction throw.
      Intrinsics.checkNotNullParameter(sentenceID, "sentenceID");
      Intrinsics.checkNotNullParameter(sentence, "sentence");
      this.sentenceID = sentenceID;
      this.sentence = sentence;
   }

   public final String getSentence() {
      return this.sentence;
   }

   public final String getSentenceID() {
      return this.sentenceID;
   }
}
