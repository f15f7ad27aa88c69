/*
 * Subclasses ZXing's finder-pattern search only to republish its protected image, candidate list,
 * center check and cross test as public methods. Each of these forwards the call unchanged. The
 * class also adds a comparator for sorting candidates.
 */
package unnamed;

import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * Opens to MultiDetector the protected members of {@link FinderPatternFinder} that it uses.
 */
public final class MultiFinderPatternFinder extends FinderPatternFinder {

    /**
     * Shared empty result, so callers that find nothing need not allocate an array.
     */
    public static final FinderPatternInfo[] NO_INFOS = new FinderPatternInfo[0];

    public MultiFinderPatternFinder(BitMatrix image, ResultPointCallback resultPointCallback) {
        super(image, resultPointCallback);
    }

    public BitMatrix image() {
        return getImage();
    }

    public List<FinderPattern> possibleCenters() {
        return getPossibleCenters();
    }

    public boolean handleCenter(int[] stateCount, int i, int j, boolean pureBarcode) {
        return handlePossibleCenter(stateCount, i, j, pureBarcode);
    }

    public static boolean foundPatternCross(int[] stateCount) {
        return FinderPatternFinder.foundPatternCross(stateCount);
    }

    /**
     * Orders by {@link FinderPattern#getEstimatedModuleSize()}, largest first.
     */
    public static final class ModuleSizeComparator implements Comparator<FinderPattern>, Serializable {
        @Override
        public int compare(FinderPattern center1, FinderPattern center2) {
            // The arguments are swapped to sort in descending order: sizes 3.0 and 5.0 compare as
            // Float.compare(5.0, 3.0) = 1, which puts the 5.0 pattern first.
            return Float.compare(center2.getEstimatedModuleSize(), center1.getEstimatedModuleSize());
        }
    }
}
