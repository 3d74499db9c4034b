/**
 * Letter classes for hyphenation, for Russian and Latin letters in both cases. CLDC has no
 * Character.isLetter, so the letters are named here.
 */
public class TextUtil {

  private static final String VOWELS = "аеёиоуыэюяaeiouyАЕЁИОУЫЭЮЯAEIOUY";
  /** Letters that are neither vowels nor consonants, so no hyphen lands before them. */
  private static final String SIGNS = "йьъЙЬЪ";

  public static boolean isLetter(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
           (c >= 'А' && c <= 'я') || c == 'ё' || c == 'Ё';
  }

  public static boolean isVowel(char c) {
    return VOWELS.indexOf(c) >= 0;
  }

  public static boolean isConsonant(char c) {
    return isLetter(c) && !isVowel(c) && SIGNS.indexOf(c) < 0;
  }
}
