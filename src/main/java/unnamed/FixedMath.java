/*
 * Signed fixed-point arithmetic on ints with 12 fraction bits, so fromInt(1) is 4096 and mask
 * keeps the fraction. multiply and divide strip the signs and shrink both operands until
 * intermediate products fit in 32 bits, then restore the scale. sqrt runs Newton steps through
 * divide. sin reduces its angle to a quarter turn and evaluates an odd polynomial, and asin and
 * atan2 build on sqrt, divide and multiply. All state is static and stays fixed after the static
 * initializer.
 */
package unnamed;

public abstract class FixedMath {
   private static int fractionBits = 12;
   private static int one;
   private static int mask = 4095;
   private static int zero = 0;
   private static int piValue;
   private static int piFixed;
   private static int[] coefficients;

   static {
      one = 4096;
      piValue = 12868;
      coefficients = new int[]{one, 11134, 30266, 82270, 223636};
      piFixed = piValue;
   }

   private FixedMath() {
   }

   /**
    * Arithmetic shift floors toward negative infinity and drops the fraction: 6144 (1.5) gives 1,
    * -6144 gives -2.
    */
   public static int toInt(int value) {
      return value >> fractionBits;
   }

   /**
    * Inputs outside -524288..524287 overflow the 32-bit result.
    */
   public static int fromInt(int value) {
      return value << fractionBits;
   }

   private static int max(int x, int y) {
      return x >= y?x:y;
   }

   public static int multiply(int x, int y) {
      int negative = 0;
      int shift = fractionBits;
      int fracMask = mask;
      // Fast path: with an integral x, (x >> 12) * y needs no rescale, e.g. 8192 (2.0) times 6144
      // (1.5) gives 12288 (3.0).
      if((x & mask) == 0) {
         return (x >> fractionBits) * y;
      } else if((y & mask) == 0) {
         return x * (y >> fractionBits);
      } else {
         if(x < 0 && y > 0 || x > 0 && y < 0) {
            negative = 1;
         }

         if(x < 0) {
            x = -x;
         }

         if(y < 0) {
            y = -y;
         }

         // scale both operands down until the partial products fit into an int
         for(; max(x, y) >= 1 << 31 - shift; fracMask >>= 1) {
            // Each halving loses one fraction bit, which the final left shift by fractionBits -
            // shift gives back as scale.
            x >>= 1;
            y >>= 1;
            --shift;
         }

         // The product is split into the integer parts times each other, plus fraction times
         // fraction and the two mixed terms; x & ~fracMask keeps the integer part still scaled.
         // Example 6144 (1.5) times 10240 (2.5): 8192 + (1024 + 2048) + 4096 = 15360 (3.75).
         int integerPart = (x >> shift) * (y >> shift) << shift;
         int fractionTerms = ((x & fracMask) * (y & fracMask) >> shift) + ((x & ~fracMask) * (y & fracMask) >> shift);
         int crossTerm = (x & fracMask) * (y & ~fracMask) >> shift;
         // + binds tighter than <<, so the whole sum is shifted back by the bits dropped in the
         // loop; a negative result means the magnitude overflowed.
         if((x = integerPart + fractionTerms + crossTerm << fractionBits - shift) < 0) {
            throw new ArithmeticException("Overflow");
         } else {
            return negative != 0?-x:x;
         }
      }
   }

   public static int divide(int x, int y) {
      int negative = 0;
      int shift = fractionBits;
      if(y == one) {
         return x;
      } else if((y & mask) == 0) {
         // An integral divisor gives plain integer division, truncating toward zero; a y of 0 also
         // lands here and Java throws ArithmeticException.
         return x / (y >> fractionBits);
      } else {
         if(x < 0 && y > 0 || x > 0 && y < 0) {
            negative = 1;
         }

         if(x < 0) {
            x = -x;
         }

         if(y < 0) {
            y = -y;
         }

         // The loop keeps x below 2^(31-shift) so that x << shift cannot overflow.
         for(; max(x, y) >= 1 << 31 - shift; --shift) {
            x >>= 1;
            y >>= 1;
         }

         // Example 12288 (3.0) / 6144 (1.5): 50331648 / 6144 = 8192 (2.0).
         int scaled = x << shift;
         x = scaled / y;
         x <<= fractionBits - shift;
         return negative != 0?-x:x;
      }
   }

   private static int abs(int value) {
      return value < 0?-value:value;
   }

   private static int sqrt(int value) {
      // Negative input is clamped to 0, which then returns 0.
      if(value < 0) {
         value = 0;
      }

      if(value == 0) {
         return 0;
      } else {
         // Start guess (value + one) / 2; for 16384 (4.0) it is 10240, the first step gives (10240
         // + 6553) >> 1 = 8396, and later steps settle near 8192.
         int root = value + one >> 1;

         // Newton iteration
         for(int i = 0; i < 16; ++i) {
            root = root + divide(value, root) >> 1;
         }

         if(root < 0) {
            throw new ArithmeticException("Overflow");
         } else {
            return root;
         }
      }
   }

   public static int sin(int angle) {
      // Scales by 180/piFixed so that piFixed maps to 180 degrees, then wraps into [0, 360); Java
      // % keeps the dividend's sign, hence the correction.
      angle = multiply(angle, divide(fromInt(180), piFixed));
      angle %= fromInt(360);
      if(angle < 0) {
         angle += fromInt(360);
      }

      if(angle >= fromInt(90) && angle < fromInt(270)) {
         // Angles from 90 to 270 are reflected as 180 - angle into -90..90, and dividing by 90
         // turns degrees into a fixed-point fraction of a quarter turn.
         angle = (fromInt(180) - angle) / 90;
         int square = multiply(angle, angle);
         int term = multiply(-18, square);
         term = multiply(term + 326, square);
         term = multiply(term - 2646, square);
         return multiply(term + 6434, angle);
      } else {
         if(angle >= fromInt(270) && angle < fromInt(360)) {
            // 270..360 becomes angle - 360, e.g. 300 becomes -60 and then -2/3 of a quarter turn.
            angle = -(fromInt(360) - angle);
         }

         angle = angle / 90;
         int square = multiply(angle, angle);
         int term = multiply(-18, square);
         term = multiply(term + 326, square);
         term = multiply(term - 2646, square);
         return multiply(term + 6434, angle);
      }
   }

   public static int cos(int angle) {
      // Uses cos(a) = sin(half of piFixed - a), with piFixed as the half turn that sin assumes.
      return sin(piFixed / 2 - angle);
   }

   private static int asin(int value) {
      // The input is first mapped to value / sqrt(one + value squared), and only then
      // range-checked.
      value = divide(value, sqrt(one + multiply(value, value)));
      if(abs(value) > one) {
         throw new ArithmeticException("Bad Input");
      } else {
         boolean negative = false;
         // Works on the magnitude and restores the sign at the end.
         if(value < 0) {
            negative = true;
            value = -value;
         }

         int term = multiply(35, value);
         term = multiply(term - 146, value);
         term = multiply(term + 347, value);
         term = multiply(term - 877, value);
         int poly = term + 6434;
         value = piFixed / 2 - multiply(sqrt(one - value), poly);
         return negative?-value:value;
      }
   }

   public static int atan2(int y, int x) {
      int angle;
      if(x > 0) {
         // For x > 0 the ratio y/x goes straight to asin; y equal to x passes one, which asin
         // first maps to about 2896.
         angle = asin(divide(y, x));
      } else if(x < 0) {
         // For negative x the result is reflected across pi, towards the sign of y.
         angle = (y >= 0?piFixed:-piFixed) + asin(divide(y, x));
      } else {
         // With x equal to zero, any nonzero y returns pi/2 with the sign of y; the point (0, 0)
         // throws.
         if(x != 0 || y != 0) {
            return (y >= 0?piFixed:-piFixed) / 2;
         }

         throw new ArithmeticException("Bad Input");
      }

      return angle;
   }

   /* 定点数运算工具类。fractionBits为12时，bit31为符号位，
    * 11~12之间的‘.’是固定小数点。*/
}
