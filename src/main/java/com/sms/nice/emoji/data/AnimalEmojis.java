package com.sms.nice.emoji.data;

/**
 * Static table of one emoji category; entries are created once, when the class is initialised.
 */
public class AnimalEmojis {

    /**
     * Code points above 0xFFFF go through fromCodePoint, which makes a two-char surrogate pair.
     * fromChar is used only for values that fit in one char: casting a larger value to char would
     * silently drop its high bits. Because equality is by string, each code point should appear
     * once. The array order is the order of the entries.
     */
    public static final Emojicon[] emojis = {
            Emojicon.fromCodePoint(0x1F436), // dog face
            Emojicon.fromCodePoint(0x1F43A), // wolf face
            Emojicon.fromCodePoint(0x1F431), // cat face
            Emojicon.fromCodePoint(0x1F42D), // mouse face
            Emojicon.fromCodePoint(0x1F439), // hamster face
            Emojicon.fromCodePoint(0x1F430), // rabbit face
            Emojicon.fromCodePoint(0x1F438), // frog face
            Emojicon.fromCodePoint(0x1F42F), // tiger face
            Emojicon.fromCodePoint(0x1F428), // koala
            Emojicon.fromCodePoint(0x1F43B), // bear face
            Emojicon.fromCodePoint(0x1F437), // pig face
            Emojicon.fromCodePoint(0x1F43D), // pig nose
            Emojicon.fromCodePoint(0x1F42E), // cow face
            Emojicon.fromCodePoint(0x1F417), // boar
            Emojicon.fromCodePoint(0x1F435), // monkey face
            Emojicon.fromCodePoint(0x1F412), // monkey
            Emojicon.fromCodePoint(0x1F434), // horse face
            Emojicon.fromCodePoint(0x1F411), // sheep
            Emojicon.fromCodePoint(0x1F418), // elephant
            Emojicon.fromCodePoint(0x1F43C), // panda face
            Emojicon.fromCodePoint(0x1F427), // penguin
            Emojicon.fromCodePoint(0x1F426), // bird
            Emojicon.fromCodePoint(0x1F424), // baby chick
            Emojicon.fromCodePoint(0x1F425), // front-facing baby chick
            Emojicon.fromCodePoint(0x1F423), // hatching chick
            Emojicon.fromCodePoint(0x1F414), // chicken
            Emojicon.fromCodePoint(0x1F40D), // snake
            Emojicon.fromCodePoint(0x1F422), // turtle
            Emojicon.fromCodePoint(0x1F41B), // bug
            Emojicon.fromCodePoint(0x1F41D), // honeybee
            Emojicon.fromCodePoint(0x1F41C), // ant
            Emojicon.fromCodePoint(0x1F41E), // lady beetle
            Emojicon.fromCodePoint(0x1F40C), // snail
            Emojicon.fromCodePoint(0x1F419), // octopus
            Emojicon.fromCodePoint(0x1F41A), // spiral shell
            Emojicon.fromCodePoint(0x1F420), // tropical fish
            Emojicon.fromCodePoint(0x1F41F), // fish
            Emojicon.fromCodePoint(0x1F42C), // dolphin
            Emojicon.fromCodePoint(0x1F433), // spouting whale
            Emojicon.fromCodePoint(0x1F40B), // whale
            Emojicon.fromCodePoint(0x1F404), // cow
            Emojicon.fromCodePoint(0x1F40F), // ram
            Emojicon.fromCodePoint(0x1F400), // rat
            Emojicon.fromCodePoint(0x1F403), // water buffalo
            Emojicon.fromCodePoint(0x1F405), // tiger
            Emojicon.fromCodePoint(0x1F407), // rabbit
            Emojicon.fromCodePoint(0x1F409), // dragon
            Emojicon.fromCodePoint(0x1F40E), // horse
            Emojicon.fromCodePoint(0x1F410), // goat
            Emojicon.fromCodePoint(0x1F413), // rooster
            Emojicon.fromCodePoint(0x1F415), // dog
            Emojicon.fromCodePoint(0x1F416), // pig
            Emojicon.fromCodePoint(0x1F401), // mouse
            Emojicon.fromCodePoint(0x1F402), // ox
            Emojicon.fromCodePoint(0x1F432), // dragon face
            Emojicon.fromCodePoint(0x1F421), // blowfish
            Emojicon.fromCodePoint(0x1F40A), // crocodile
            Emojicon.fromCodePoint(0x1F42B), // camel
            Emojicon.fromCodePoint(0x1F42A), // dromedary camel
            Emojicon.fromCodePoint(0x1F406), // leopard
            Emojicon.fromCodePoint(0x1F408), // cat
            Emojicon.fromCodePoint(0x1F429), // poodle
            Emojicon.fromCodePoint(0x1F43E), // paw prints
            Emojicon.fromCodePoint(0x1F490), // bouquet
            Emojicon.fromCodePoint(0x1F338), // cherry blossom
            Emojicon.fromCodePoint(0x1F337), // tulip
            Emojicon.fromCodePoint(0x1F340), // four leaf clover
            Emojicon.fromCodePoint(0x1F339), // rose
            Emojicon.fromCodePoint(0x1F33B), // sunflower
            Emojicon.fromCodePoint(0x1F33A), // hibiscus
            Emojicon.fromCodePoint(0x1F341), // maple leaf
            Emojicon.fromCodePoint(0x1F343), // leaf fluttering in wind
            Emojicon.fromCodePoint(0x1F342), // fallen leaf
            Emojicon.fromCodePoint(0x1F33F), // herb
            Emojicon.fromCodePoint(0x1F33E), // ear of rice
            Emojicon.fromCodePoint(0x1F344), // mushroom
            Emojicon.fromCodePoint(0x1F335), // cactus
            Emojicon.fromCodePoint(0x1F334), // palm tree
            Emojicon.fromCodePoint(0x1F332), // evergreen tree
            Emojicon.fromCodePoint(0x1F333), // deciduous tree
            Emojicon.fromCodePoint(0x1F330), // chestnut
            Emojicon.fromCodePoint(0x1F331), // seedling
            Emojicon.fromCodePoint(0x1F33C), // blossom
            Emojicon.fromCodePoint(0x1F310), // globe with meridians
            Emojicon.fromCodePoint(0x1F31E), // sun with face
            Emojicon.fromCodePoint(0x1F31D), // full moon with face
            Emojicon.fromCodePoint(0x1F31A), // new moon with face
            Emojicon.fromCodePoint(0x1F311), // new moon symbol
            Emojicon.fromCodePoint(0x1F312), // waxing crescent moon
            Emojicon.fromCodePoint(0x1F313), // first quarter moon
            Emojicon.fromCodePoint(0x1F314), // waxing gibbous moon
            Emojicon.fromCodePoint(0x1F315), // full moon
            Emojicon.fromCodePoint(0x1F316), // waning gibbous moon
            Emojicon.fromCodePoint(0x1F317), // last quarter moon
            Emojicon.fromCodePoint(0x1F318), // waning crescent moon
            Emojicon.fromCodePoint(0x1F31C), // last quarter moon with face
            Emojicon.fromCodePoint(0x1F31B), // first quarter moon with face
            Emojicon.fromCodePoint(0x1F319), // crescent moon
            Emojicon.fromCodePoint(0x1F30D), // earth globe europe-africa
            Emojicon.fromCodePoint(0x1F30E), // earth globe americas
            Emojicon.fromCodePoint(0x1F30F), // earth globe asia-australia
            Emojicon.fromCodePoint(0x1F30B), // volcano
            Emojicon.fromCodePoint(0x1F30C), // milky way
            Emojicon.fromCodePoint(0x1F320), // shooting star
            Emojicon.fromChar((char) 0x2B50), // black star
            Emojicon.fromChar((char) 0x2600), 	// black sun with rays
            Emojicon.fromChar((char) 0x26C5), // sun behind cloud
            Emojicon.fromChar((char) 0x2601), // cloud
            Emojicon.fromChar((char) 0x26A1), // high voltage sign
            Emojicon.fromChar((char) 0x2614), // umbrella with rain drops
            Emojicon.fromChar((char) 0x2744), 	// snowflake
            Emojicon.fromChar((char) 0x26C4), // snowman without snow
            Emojicon.fromCodePoint(0x1F300), // cyclone
            Emojicon.fromCodePoint(0x1F301), // foggy
            Emojicon.fromCodePoint(0x1F308), // rainbow
            Emojicon.fromCodePoint(0x1F30A), // water wave
    };
}
