/*
 * Computes arc cosine as pi/2 minus arc sine, with the arc sine found as atan(x / sqrt(1 - x^2)).
 * The arctangent is reduced to a small argument and evaluated with a rational approximation.
 */
package unnamed;

/**
 * Lightweight trigonometry calculations
 * To be used instead of J2ME's Math class
 */
public final class TrigUtil
{
  public static double acos(double value) {
    double asin;
    // Inputs outside -1..1 give NaN; the endpoints are set directly because the tangent would
    // divide by zero.
    if ((value < -1.0D) || (value > 1.0D)) {
      asin = Double.NaN;
    } else if (value == -1.0D) {
      asin = -1.5707963267948966D; 
    } else if (value == 1.0D) {
      asin = 1.5707963267948966D; 
    } else {
      // asin(x) = atan(x / sqrt(1 - x^2))
      double t = value / Math.sqrt(1.0D - value * value);
      int steps = 0;
      boolean negative = false;
      boolean inverted = false;
      if (t < 0.0D) {
        negative = true;
        t = -t;
      } 
      // Uses atan(t) = pi/2 - atan(1/t) so t stays in 0..1.
      if (t > 1.0D) {
        inverted = true;
        t = 1.0D / t;
      } 
      // Each pass subtracts pi/6 (the sqrt 3 form of tan(a - b)) until t is at most pi/12. For
      // acos(0.5), t = 0.577 becomes 0 after one pass, giving asin = pi/6 and a result of pi/3.
      while (t > 0.2617993877991494D) {
        steps++;
        t = (t * 1.7320508075688772D - 1.0D) * (1.0D / (t + 1.7320508075688772D));
      } 
      double t2 = t * t;
      double atan = (0.55913709D / (t2 + 1.4087812D) + 0.60310579D - t2 * 0.05160454D) * t;
      for (; steps > 0; steps--) {
        atan += 0.5235987755982988D;
      }
      if (inverted)
        atan = 1.5707963267948966D - atan; 
      if (negative) {
        atan = -atan;
      }
      asin = atan;
    } 
    if (asin == Double.NaN) {
      return asin;
    }
    return 1.5707963267948966D - asin;
  }
}
