package com.google.zxing.multi.qrcode.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.MultiFinderPatternFinder;

/**
 * Encapsulates logic that can detect one or more QR Codes in an image, even if the image is
 * tilted, rotated, etc.
 */
public final class MultiDetector extends Detector {

    public static final DetectorResult[] NO_RESULTS = new DetectorResult[0];

    public MultiDetector(BitMatrix image) {
        super(image);
    }

    public DetectorResult[] detectMulti(Map<DecodeHintType, ?> hints) throws NotFoundException {
        BitMatrix image = getImage();
        ResultPointCallback resultPointCallback = hints == null ? null :
                (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        MultiFinderPatternFinder finder = new MultiFinderPatternFinder(image, resultPointCallback);

        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        boolean pureBarcode = hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE);

        BitMatrix gmatrix = finder.image();
        int maxI = gmatrix.getHeight();
        int maxJ = gmatrix.getWidth();
        // The row step grows with image height: 228 rows give 3 and 456 give 6. Shorter images, or
        // TRY_HARDER, scan every third row.
        int iSkip = (int) (maxI / (228.0f) * 3);
        if (iSkip < 3 || tryHarder) {
            iSkip = 3;
        }

        // We are looking for black/white/black/white/black modules in 1:1:3:1:1 ratio;
        // this tracks the number of black/white/black/white/black pixels we have seen so far
        int stateCount[] = new int[5];
        // Starting at iSkip - 1 makes the first scanned row 2 when the step is 3.
        for (int i = iSkip - 1; i < maxI; i += iSkip) {
            // Get a row of black/white values
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            stateCount[3] = 0;
            stateCount[4] = 0;
            // Even states 0, 2 and 4 count black runs; odd states 1 and 3 count white runs.
            int currentState = 0;
            for (int j = 0; j < maxJ; j++) {
                if (gmatrix.get(j, i)) {
                    // Black pixel
                    if ((currentState & 1) == 1) { // Counting white pixels
                        currentState++;
                    }
                    stateCount[currentState]++;
                } else { // White pixel
                    if ((currentState & 1) == 0) { // Counting black pixels
                        if (currentState == 4) { // A winner?
                            if (MultiFinderPatternFinder.foundPatternCross(stateCount)
                                    && finder.handleCenter(stateCount, i, j, pureBarcode)) { // Yes
                                stateCount[0] = 0;
                                stateCount[1] = 0;
                                stateCount[2] = 0;
                                stateCount[3] = 0;
                                stateCount[4] = 0;
                                currentState = 0;
                            } else { // No, shift counts back by two
                                // Keep the last black, white and black runs as the first three,
                                // and count the current white pixel in state 3, so a pattern
                                // overlapping the rejected one is still found.
                                stateCount[0] = stateCount[2];
                                stateCount[1] = stateCount[3];
                                stateCount[2] = stateCount[4];
                                stateCount[3] = 1;
                                stateCount[4] = 0;
                                currentState = 3;
                            }
                        } else {
                            stateCount[++currentState]++;
                        }
                    } else { // Counting white pixels
                        stateCount[currentState]++;
                    }
                }
            } // end for j
            // A row that ends on black never reaches the white-pixel check, so a pattern touching
            // the right edge is tested here with maxJ as its end column.
            if (MultiFinderPatternFinder.foundPatternCross(stateCount)) {
                finder.handleCenter(stateCount, i, maxJ, pureBarcode);
            }
        } // end for column i

        FinderPattern[][] patternInfo = null;
        FinderPatternInfo[] info = null;
        List<FinderPattern> possibleCenters = finder.possibleCenters();

        int size = possibleCenters.size();
        if (size < 3) {
            // Couldn't find enough finder patterns
            throw NotFoundException.getNotFoundInstance();
        }

        /*
         * Detect multiple codes of equal size
         */
        if (size == 3) {
            // Exactly 3 MultipleFinderPatternMatches, treating as normal case
            patternInfo = new FinderPattern[][]{
                    {
                            possibleCenters.get(0),
                            possibleCenters.get(1),
                            possibleCenters.get(2),
                    }
            };
        } else {
            // Found more than 3 MultipleFinderPatternMatches

            // First, sort all matches by module size
            Collections.sort(possibleCenters, new MultiFinderPatternFinder.ModuleSizeComparator());

            // Two patterns stay together unless they differ by more than 0.5 pixels and also by 5%
            // or more. Sizes 10.6 then 10 differ by 0.6 and 6%, which ends that scan.
            final float CLOSE_MODULE_SIZE_ABSOLUTE = 0.5f;
            final float CLOSE_MODULE_SIZE_RELATIVE = 0.05f;
            final float MAXIMUM_SIMILARITY_ERROR = 0.1f;

            List<FinderPattern[]> regionList = new ArrayList<FinderPattern[]>();

            /*
             * Next we want to find all tripplets of finder patterns which:
             * 1. Lay in an areaof similar size
             * 2. Form perpendicular edges
             * We then transform this selection into the return list
             */
            for (int i = 0; i < (size - 2); ++i) {
                FinderPattern a = possibleCenters.get(i);

                // Continue if we have already seen this pattern
                if (a == null) continue;

                for (int j = i + 1; j < (size - 1); ++j) {
                    FinderPattern b = possibleCenters.get(j);

                    // Continue if we have already seen this pattern
                    if (b == null) continue;

                    float diffA = a.getEstimatedModuleSize() - b.getEstimatedModuleSize();
                    float relA = diffA / Math.min(a.getEstimatedModuleSize(), b.getEstimatedModuleSize());

                    // If the module sites are offset by more than the absolute and relative tolerance,
                    // abort search for this element
                    if (Math.abs(diffA) > CLOSE_MODULE_SIZE_ABSOLUTE && relA >= CLOSE_MODULE_SIZE_RELATIVE) {
                        break;
                    }

                    for (int k = j + 1; k < size; ++k) {
                        FinderPattern c = possibleCenters.get(k);

                        // Continue if we have already seen this pattern
                        if (c == null) continue;

                        float diffB = b.getEstimatedModuleSize() - c.getEstimatedModuleSize();
                        float relB = diffB / Math.min(b.getEstimatedModuleSize(), c.getEstimatedModuleSize());

                        // If the module sites are offset by more than the absolute and relative tolerance,
                        // abort search for this element
                        if (Math.abs(diffB) > CLOSE_MODULE_SIZE_ABSOLUTE && relB >= CLOSE_MODULE_SIZE_RELATIVE) {
                            break;
                        }

                        // We have found three code points A, B and C, all of similar
                        // size. See if they form a right angle.

                        FinderPattern[] test = new FinderPattern[]{a, b, c};
                        // Reorders test in place into bottom-left, top-left, top-right, the order
                        // FinderPatternInfo reads.
                        ResultPoint.orderBestPatterns(test);

                        FinderPatternInfo testInfo = new FinderPatternInfo(test);
                        // Calculate the distances
                        ResultPoint topLeft = testInfo.getTopLeft();
                        ResultPoint topRight = testInfo.getTopRight();
                        ResultPoint bottomLeft = testInfo.getBottomLeft();
                        // left and hypotenuse are the two legs from the top-left corner; bottom
                        // joins their far ends and is the diagonal.
                        float left = ResultPoint.distance(topLeft, bottomLeft);
                        float bottom = ResultPoint.distance(bottomLeft, topRight);
                        float hypotenuse = ResultPoint.distance(topLeft, topRight);

                        // Make sure that the points are at a similar scale
                        float estScale = (left + hypotenuse) / (2 * a.getEstimatedModuleSize());
                        // estScale is the mean leg length in modules. Legs of 200 and 210 pixels
                        // at module size 5 give 20.5; only 9 to 180 is accepted.
                        if (estScale > 180.0f || estScale < 9.0f) continue;

                        float leftRightRD = (Math.abs(left - hypotenuse) / Math.min(left, hypotenuse));
                        // Legs of 200 and 215 differ by 15/200 = 0.075 and pass; 200 and 225 give
                        // 0.125 and are rejected.
                        if (leftRightRD >= MAXIMUM_SIMILARITY_ERROR) continue;

                        // Pythagorean theorem
                        float hypotenuse2 = (float) Math.sqrt(hypotenuse * hypotenuse + left * left);
                        // Legs of 200 and 200 give an expected diagonal of about 282.8. The
                        // measured one must lie within 10% of the smaller value.
                        float bottomHypotenuseRD = (Math.abs(bottom - hypotenuse2) / Math.min(bottom, hypotenuse2));
                        if (bottomHypotenuseRD >= MAXIMUM_SIMILARITY_ERROR) continue;

                        // If we ever get here, we have found a tripplet of finder patterns
                        // which looks like they could form a two-dimensional rectangle
                        regionList.add(test);
                    }
                }
            }

            // Throws only when no triple passes. A passing triple that then fails to decode yields
            // an empty array instead.
            if (regionList.isEmpty()) {
                throw NotFoundException.getNotFoundInstance();
            }

            patternInfo = regionList.toArray(new FinderPattern[regionList.size()][]);
        }

        /*
         * Generate multiple FinderInfos
         */

        List<FinderPatternInfo> result = new ArrayList<FinderPatternInfo>();
        for (FinderPattern[] pattern : patternInfo) {
            // Ordering here is what sorts the single-triple case, which was not ordered earlier.
            ResultPoint.orderBestPatterns(pattern);
            result.add(new FinderPatternInfo(pattern));
        }

        if (result.isEmpty()) {
            info = MultiFinderPatternFinder.NO_INFOS;
        } else {
            info = result.toArray(new FinderPatternInfo[result.size()]);
        }

        if (info.length == 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Found finder patterns; extract the codes
        List<DetectorResult> results = new ArrayList<DetectorResult>();
        // Each triple is sampled on its own. A ReaderException drops only that triple, so one bad
        // region does not lose the others.
        for (FinderPatternInfo fi : info) {
            try {
                results.add(processFinderPatternInfo(fi));
            } catch (ReaderException e) {
                // ignore
            }
        }

        // When every triple failed, the shared empty array is returned instead of throwing.
        if (results.isEmpty()) {
            return NO_RESULTS;
        }

        return results.toArray(new DetectorResult[results.size()]);

    }
}
