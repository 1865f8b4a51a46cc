// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative (not served here): combines N boxed values with an
// N-ary function (the one operation Products needs; the real interface spells it as ap1..ap16).
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    <R> App<F, R> apN(Function<Object[], R> function, List<? extends App<F, ?>> args);

    interface Mu extends K1 {
    }
}
