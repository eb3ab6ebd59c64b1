/*
 * Builds a shuffled multiple-choice list of VocabCard entries around one correct answer. Each fill
 * method replaces choices and answer, copies up to minchoices-1 other cards in list order, appends
 * the answer and shuffles, so the answer's position is random. choices stays null until a fill
 * method runs. Only fillChoicesUnfiltered touches enabled, clearing it.
 */
package ads.rate;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChoiceBuilder {
   private ArrayList<VocabCard> choices;
   private boolean enabled;
   private VocabCard answer;

   public final ArrayList<VocabCard> getChoices() {
      return this.choices;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final VocabCard getAnswer() {
      return this.answer;
   }

   /**
    * Skips any card whose word equals the answer's word ignoring case. Example: minchoices 4,
    * words cat, Dog, bird, fish, ant, answer dog: cat, bird and fish are taken, Dog is skipped,
    * ant is never reached, giving four shuffled entries.
    */
   public final void fillChoices(int minchoices, ArrayList<VocabCard> allVocab, VocabCard correct) {
      this.choices = new ArrayList<>();
      this.answer = correct;

      assert allVocab != null;
      int count = allVocab.size();
      int cnt = 0;

      for(int i = 0; i < count; ++i) {
         String word = allVocab.get(i).getWord().toLowerCase();
         assert correct != null;

         String correctWord = correct.getWord().toLowerCase();
         Intrinsics.checkNotNullExpressionValue(correctWord, "this as java.lang.String).toLowerCase()");
         // case-insensitive comparison, skips the correct answer
         if (!StringsKt.equals(word, correctWord, true)) {
            ArrayList list = this.choices;
            assert list != null;
            list.add(allVocab.get(i));
            ++cnt;
         }

         // The limit is checked on every card, taken or skipped, so a minchoices of 0 or 1 still
         // lets the first card in. With too few cards the list simply comes out shorter.
         if (cnt >= minchoices - 1) {
            break;
         }
      }

      ArrayList choiceList = this.choices;
      assert choiceList != null;
      choiceList.add(this.answer);
      choiceList = this.choices;
      assert choiceList != null;
      Collections.shuffle(choiceList);
   }

   public final void fillChoicesUnfiltered(int minchoices, ArrayList<VocabCard> vocab, VocabCard correct) {
      this.choices = new ArrayList<>();
      this.answer = correct;

      assert vocab != null;
      int totalItems = vocab.size();
      int cnt = 0;

      for(int i = 0; i < totalItems; ++i) {
         ArrayList list = this.choices;
         assert list != null;
         list.add(vocab.get(i));
         ++cnt;
         if (cnt >= minchoices - 1) {
            break;
         }
      }

      ArrayList choiceList = this.choices;
      assert choiceList != null;
      choiceList.add(this.answer);
      choiceList = this.choices;
      assert choiceList != null;
      Collections.shuffle(choiceList);
      this.enabled = false;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
}
