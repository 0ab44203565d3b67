/*
 * Loads a language model by filling in the Android-specific parts of the chunked base loader:
 * which raw-trie class and node size serve each n-gram level, the raw resource names, and how
 * resource bytes are read. loadLanguageModel first picks the package context that holds the
 * resources and sets the file prefix, then runs the base load. The resource hooks read
 * languagePackContext and filePrefix, which are set just before that base call. Resource bytes go
 * into buffers borrowed from a chunk pool, and the pool is reset at the start of each load. The
 * lock on the instance keeps two loads from interleaving pool use and these fields.
 */
package com.zendezo.slideit.setup;

import android.content.Context;
import android.content.pm.PackageManager;

import com.aitype.api.ClientLogger;
import com.aitype.api.feature.Feature;
import com.aitype.api.feature.FeatureManager;
import com.aitype.db.LanguageModel;
import com.aitype.db.load.AbstractChunkedLanguageModelLoader;
import com.aitype.db.trie.letter.raw.EvenSmallerRawLetterTrie;
import com.aitype.db.trie.letter.raw.RawLetterTrie;
import com.aitype.db.trie.word.raw.RawWordTrie;
import com.aitype.db.trie.word.raw.level.SmallRawWordTrieLeafLevel;
import com.aitype.db.trie.word.raw.level.SmallRawWordTrieMidLevel;
import com.aitype.db.trie.word.raw.level.SmallRawWordTrieRootLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class AndroidLanguageModelLoader extends AbstractChunkedLanguageModelLoader {

  private static final String AITYPE_LANG = "com.aitype.android.lang";
  private static final String ZENDEZO_LANG = "com.zendezo.slideit.aitypeaddon";
  private ClientLogger log;
  private Context context;
  /**
   * Context whose package supplies the raw resources: the app itself for bundled English, a pack's
   * package context, or null when neither exists.
   */
  private Context languagePackContext;
  private String filePrefix;
  private AndroidLanguageModelChunkPool chunkPool;

  public AndroidLanguageModelLoader(Context context, ClientLogger logger) {
    this.log = logger;
    this.context = context;
    chunkPool = new AndroidLanguageModelChunkPool(logger);
  }

  @Override
  public LanguageModel loadLanguageModel(String language) throws IOException {
    LanguageModel languageModel;

    // Synchronized required to avoid multiple instances adding/using/removing
    // input streams from and to the chunk
    // pool by mistake!
    synchronized (this) {
      // Runs under the lock before anything else, so the pool is reset before this load borrows
      // buffers in loadResource.
      chunkPool.returnAllChunks();
      // May be null; loadResource then fails inside its try and returns null for every resource.
      languagePackContext = getLanguagePackContext(language);

      filePrefix = language;
      // English resources use a different prefix, giving eng_data_0 to eng_data_4; "fr" gives fr_0
      // to fr_4.
      if (language.equals("en")) {
        filePrefix = "eng_data";
      }

      languageModel = super.loadLanguageModel(language);
    }

    return languageModel;
  }

  /**
   * Each n-gram level pairs a trie class with a node size: unigram root level 7, bigram mid level
   * 11, trigram leaf level 5.
   */
  @Override
  protected RawWordTrie createBigramTrie(byte[] wordData) {
    return new SmallRawWordTrieMidLevel(wordData);
  }

  @Override
  protected int getBigramTrieNodeSize() {
    return 11;
  }

  @Override
  protected RawLetterTrie createRawLetterTrie(byte[] letterData) {
    return new EvenSmallerRawLetterTrie(letterData);
  }

  @Override
  protected RawWordTrie createTrigramTrie(byte[] wordData) {
    return new SmallRawWordTrieLeafLevel(wordData);
  }

  @Override
  protected int getTrigramTrieNodeSize() {
    return 5;
  }

  @Override
  protected RawWordTrie createUnigramTrie(byte[] wordData) {
    return new SmallRawWordTrieRootLevel(wordData);
  }

  @Override
  protected int getUnigramTrieNodeSize() {
    return 7;
  }

  @Override
  protected String getLanguageSpecificsResourceBaseName() {
    // The suffixes _0 to _4 select language specifics, letters, unigrams, bigrams and trigrams, in
    // that order.
    return filePrefix + "_0";
  }

  @Override
  protected String getLetterResourceBaseName() {
    return filePrefix + "_1";
  }

  @Override
  protected String getUnigramResourceBaseName() {
    return filePrefix + "_2";
  }

  @Override
  protected String getBigramResourceBaseName() {
    return filePrefix + "_3";
  }

  @Override
  protected String getTrigramResourceBaseName() {
    return filePrefix + "_4";
  }

  @Override
  protected TrieChunk loadResource(String resourceName) throws IOException {
    try {
      // Looks the name up among raw resources of the chosen package; getIdentifier returns 0 when
      // there is none, so a missing resource yields null rather than an exception.
      int resource_id = languagePackContext.getResources().getIdentifier(resourceName, "raw",
          languagePackContext.getPackageName());
      if (resource_id == 0) {
        return null;
      }
      InputStream resourceStream = languagePackContext.getResources().openRawResource(resource_id);
      // The size reported in the TrieChunk is what available() returns, not how many bytes were
      // copied into the pooled buffer.
      int resourceSize = resourceStream.available();
      byte[] resourceData = chunkPool.borrowChunk();
      if (resourceData != null) {
        int read = 0, n;
        // Fills the borrowed buffer until it is full or read returns 0 or -1; with an 8-byte
        // buffer and a 5-byte stream, read ends at 5 and the last 3 bytes keep whatever they held.
        // If no chunk was borrowed, nothing is read and the TrieChunk carries null data.
        while (read < resourceData.length
            && (n = resourceStream.read(resourceData, read, resourceData.length - read)) > 0) {
          read += n;
        }
      }
      resourceStream.close();
      resourceStream = null;

      log.info(resourceName + " (" + resourceSize + " bytes) loaded successfully.");

      return new TrieChunk(resourceData, resourceSize);
    } catch (IOException exception) {
      throw exception;
    } catch (Exception exception) {
      return null;
    }
  }

  protected String loadResourceString(String resourceName) throws IOException {
    int resource_id = languagePackContext.getResources().getIdentifier(resourceName, "raw",
        languagePackContext.getPackageName());
    try {
      if (resource_id == 0) {
        return null;
      }
      InputStream resourceStream = languagePackContext.getResources().openRawResource(resource_id);
      int resourceSize = resourceStream.available();
      // The buffer is sized in bytes but filled with decoded chars, so multi-byte UTF-8 leaves
      // unused slots: 6 bytes of "héllo" decode to 5 chars, leaving one '\0' that trim() removes.
      char[] buffer = new char[resourceSize];
      Reader reader = new BufferedReader(new InputStreamReader(resourceStream, "UTF-8"));
      // A single read call; the string holds only what that call returned.
      int readNum = reader.read(buffer);
      resourceStream.close();

      log.info(resourceName + " (" + readNum + " chars) loaded successfully.");
      return new String(buffer).trim();
    } catch (IOException exception) {
      throw exception;
    } catch (Exception exception) {
      return null;
    }
  }

  public String getName() {
    return "Offline LM Loader";
  }

  /**
   * Checks in order: English bundled with the app when the feature allows, then an installed pack
   * found by PackageFinder, otherwise null. PackageFinder only knows packs after its init has run.
   */
  protected Context getLanguagePackContext(String language) {
    // English data may be bundled with the application itself
    if (FeatureManager.isSupported(Feature.ENGLISH_INTERNAL) && language.equals("en")) {
      return context;
    }
    if (PackageFinder.isLanguagePackInstalled(language)) {
      try {
        // A pack package is named ZENDEZO_LANG + "." + language, e.g.
        // com.zendezo.slideit.aitypeaddon.fr.
        return context.createPackageContext(ZENDEZO_LANG + "." + language, 0);
      } catch (PackageManager.NameNotFoundException exception) {
        log.error("Cannot load language pack (" + language + ") ", exception);
        return null;
      }
    } else {
      log.info("No language pack (" + language + ")");
    }

    return null;
  }
}
