package com.sms.nice.emoji.data;

/**
 * Static table of one emoji category; entries are created once, when the class is initialised.
 */
public class PlaceEmojis {

    /**
     * The last ten entries, 0xFE4E5 to 0xFE4EE, are private-use code points. They have no standard
     * glyph, yet they still go through fromCodePoint and become two-char surrogate pairs like the
     * other supplementary entries. Their listed order is not numeric, and it is kept as written.
     */
    public static final Emojicon[] emojis = {
            Emojicon.fromCodePoint(0x1F3E0), // house building
            Emojicon.fromCodePoint(0x1F3E1), // house with garden
            Emojicon.fromCodePoint(0x1F3EB), 	// school
            Emojicon.fromCodePoint(0x1F3E2), 	// office building
            Emojicon.fromCodePoint(0x1F3E3), 	// japanese post office
            Emojicon.fromCodePoint(0x1F3E5), 	// hospital
            Emojicon.fromCodePoint(0x1F3E6), 	// bank
            Emojicon.fromCodePoint(0x1F3EA), // convenience store
            Emojicon.fromCodePoint(0x1F3E9), 	// love hotel
            Emojicon.fromCodePoint(0x1F3E8), 	// hotel
            Emojicon.fromCodePoint(0x1F492), // wedding
            Emojicon.fromChar((char) 0x26EA), // church
            Emojicon.fromCodePoint(0x1F3EC), // department store
            Emojicon.fromCodePoint(0x1F3E4), // european post office
            Emojicon.fromCodePoint(0x1F307), // city sunrise
            Emojicon.fromCodePoint(0x1F306), // cityscape at dusk
            Emojicon.fromCodePoint(0x1F3EF), // japanese castle
            Emojicon.fromCodePoint(0x1F3F0), // european castle
            Emojicon.fromChar((char) 0x26FA), // tent
            Emojicon.fromCodePoint(0x1F3ED), // factory
            Emojicon.fromCodePoint(0x1F5FC), // tokyo tower
            Emojicon.fromCodePoint(0x1F5FE), // silhouette of japan
            Emojicon.fromCodePoint(0x1F5FB), 	// mount fuji
            Emojicon.fromCodePoint(0x1F304), // sunrise over mountains
            Emojicon.fromCodePoint(0x1F305), // sunrise
            Emojicon.fromCodePoint(0x1F303), // night with stars
            Emojicon.fromCodePoint(0x1F5FD), // statue of liberty
            Emojicon.fromCodePoint(0x1F309), // bridge at night
            Emojicon.fromCodePoint(0x1F3A0), // carousel horse
            Emojicon.fromCodePoint(0x1F3A1), 	// ferris wheel
            Emojicon.fromChar((char) 0x26F2), // fountain
            Emojicon.fromCodePoint(0x1F3A2), // roller coaster
            Emojicon.fromCodePoint(0x1F6A2), // ship
            Emojicon.fromChar((char) 0x26F5), 	// sailboat
            Emojicon.fromCodePoint(0x1F6A4), // speedboat
            Emojicon.fromCodePoint(0x1F6A3), 	// rowboat
            Emojicon.fromChar((char) 0x2693), // anchor
            Emojicon.fromCodePoint(0x1F680), // rocket
            Emojicon.fromChar((char) 0x2708), // airplane
            Emojicon.fromCodePoint(0x1F4BA), // seat
            Emojicon.fromCodePoint(0x1F681), // helicopter
            Emojicon.fromCodePoint(0x1F682), // steam locomotive
            Emojicon.fromCodePoint(0x1F68A), // tram
            Emojicon.fromCodePoint(0x1F689), // station
            Emojicon.fromCodePoint(0x1F69E), 	// mountain railway
            Emojicon.fromCodePoint(0x1F686), // train
            Emojicon.fromCodePoint(0x1F684), 	// high-speed train
            Emojicon.fromCodePoint(0x1F685), 	// high-speed train with bullet nose
            Emojicon.fromCodePoint(0x1F688), // light rail
            Emojicon.fromCodePoint(0x1F687), 	// metro
            Emojicon.fromCodePoint(0x1F69D), // monorail
            Emojicon.fromCodePoint(0x1F68B), // tram car
            Emojicon.fromCodePoint(0x1F683), // railway car
            Emojicon.fromCodePoint(0x1F68E), // trolleybus
            Emojicon.fromCodePoint(0x1F68C), // bus
            Emojicon.fromCodePoint(0x1F68D), // oncoming bus
            Emojicon.fromCodePoint(0x1F699), 	// recreational vehicle
            Emojicon.fromCodePoint(0x1F698), 	// oncoming automobile
            Emojicon.fromCodePoint(0x1F697), 	// automobile
            Emojicon.fromCodePoint(0x1F695), 	// taxi
            Emojicon.fromCodePoint(0x1F696), 	// oncoming taxi
            Emojicon.fromCodePoint(0x1F69B), // articulated lorry
            Emojicon.fromCodePoint(0x1F69A), 	// delivery truck
            Emojicon.fromCodePoint(0x1F6A8), 	// police car light
            Emojicon.fromCodePoint(0x1F693), 	// police car
            Emojicon.fromCodePoint(0x1F694), 	// oncoming police car
            Emojicon.fromCodePoint(0x1F692), 	// fire engine
            Emojicon.fromCodePoint(0x1F691), 	// ambulance
            Emojicon.fromCodePoint(0x1F690), 	// minibus
            Emojicon.fromCodePoint(0x1F6B2), // bicycle
            Emojicon.fromCodePoint(0x1F6A1), // aerial tramway
            Emojicon.fromCodePoint(0x1F69F), // suspension railway
            Emojicon.fromCodePoint(0x1F6A0), // mountain cableway
            Emojicon.fromCodePoint(0x1F69C), 	// tractor
            Emojicon.fromCodePoint(0x1F488), // barber pole
            Emojicon.fromCodePoint(0x1F68F), 	// bus stop
            Emojicon.fromCodePoint(0x1F3AB), // ticket
            Emojicon.fromCodePoint(0x1F6A6), // vertical traffic light
            Emojicon.fromCodePoint(0x1F6A5), 	// horizontal traffic light
            Emojicon.fromChar((char) 0x26A0), 	// warning sign
            Emojicon.fromCodePoint(0x1F6A7), // construction sign
            Emojicon.fromCodePoint(0x1F530), // japanese symbol for beginner
            Emojicon.fromChar((char) 0x26FD), 	// fuel pump
            Emojicon.fromCodePoint(0x1F3EE), // izakaya lantern
            Emojicon.fromCodePoint(0x1F3B0), // slot machine
            Emojicon.fromChar((char) 0x2668), // hot springs
            Emojicon.fromCodePoint(0x1F5FF), // moyai
            Emojicon.fromCodePoint(0x1F3AA), 	// circus tent
            Emojicon.fromCodePoint(0x1F3AD), // performing arts
            Emojicon.fromCodePoint(0x1F4CD), // round pushpin
            Emojicon.fromCodePoint(0x1F6A9), // triangular flag on post
            Emojicon.fromCodePoint(0xFE4ED), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4E6), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4E5), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4E7), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4E8), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4E9), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4EA), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4EB), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4EC), // flag (private use area)
            Emojicon.fromCodePoint(0xFE4EE), // flag (private use area)
    };
}
