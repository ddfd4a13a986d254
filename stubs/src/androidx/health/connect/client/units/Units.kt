// Stand-in for the Health Connect client's units (androidx.health.connect.client.units): the
// measures the records carry, each kept in the unit the app reads it back in.
package androidx.health.connect.client.units

class Energy private constructor(val inKilocalories: Double) {
    companion object {
        @JvmStatic
        fun kilocalories(value: Double): Energy = Energy(value)
    }
}

class Length private constructor(val inMeters: Double) {
    companion object {
        @JvmStatic
        fun meters(value: Double): Length = Length(value)
    }
}

class Mass private constructor(val inKilograms: Double) {
    companion object {
        @JvmStatic
        fun kilograms(value: Double): Mass = Mass(value)
    }
}

class Percentage(val value: Double)

class Pressure private constructor(val inMillimetersOfMercury: Double) {
    companion object {
        @JvmStatic
        fun millimetersOfMercury(value: Double): Pressure = Pressure(value)
    }
}

class Temperature private constructor(val inCelsius: Double) {
    companion object {
        @JvmStatic
        fun celsius(value: Double): Temperature = Temperature(value)
    }
}
