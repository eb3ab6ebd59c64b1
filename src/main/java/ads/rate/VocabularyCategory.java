/*
 * Holds a fixed catalogue of vocabulary categories as enum constants, each carrying a group
 * number, an English title, a sample word, a folder key and thirty translated category names. Each
 * constant's literal arguments pass by position through the single constructor into private
 * fields. The getters return those fields unchanged. Nothing in the class assigns a field outside
 * the constructor, so every value stays as written once the enum class has initialized. The
 * constants split into a group 0 block and a later group 1 block, and getGroup exposes that split
 * to callers.
 */
package ads.rate;

/**
 * Each constant is built once, when the enum class initializes, and the same instance is shared
 * everywhere it is referenced. values() and ordinal() follow declaration order, so inserting or
 * moving a constant changes the ordinal of every constant after it for any caller that relies on
 * position. name() returns the Java identifier, such as BodyParts, while getTitle returns the
 * display string, such as "Body Parts"; the two are separate values.
 */
public enum VocabularyCategory {
	/**
	 * Arguments are positional: group, title, sample word, folder, then the thirty names in
	 * constructor order from Spanish through Hungarian. This row gives group 0, title "Colors",
	 * sampleWord "color", folder "colors", spanishName "Los colores", frenchName "Les couleurs"
	 * and hungarianName "Színek". A row with a missing or extra argument fails to compile because
	 * no constructor matches. Two String columns swapped with each other still compile, so check
	 * the order against the constructor when editing a row.
	 */
	Colors(0, "Colors", "color", "colors", "Los colores", "Les couleurs", "الألوان", "Warna", "Цвета", "Màu sắc", "die Farben", "Cores", "いろ", "색깔", "i colori", "Renkler", "Warna", "สี", "Kolory", "De kleuren", "Färger", "Culori", "रंग", "barvy", "颜色", "顏色", "farger", "Χρώματα", "Farver", "Värit", "צבעים", "রঙ", "Кольори", "Színek"),
	/**
	 * The sample word is a separate column, not derived from the title. Here getTitle gives
	 * "Numbers" while getSampleWord gives "two" and getFolder gives "numbers".
	 */
	Numbers(0, "Numbers", "two", "numbers", "Los números", "Les chiffres", "الأعداد", "Angka", "Номера", "Số", "die Zahlen", "Números", "すうじ", "숫자", "i numeri", "Sayılar", "Nombor", "ตัวเลข", "Liczby", "De cijfers", "Nummer", "Numere", "संख्या", "Čísla", "数字", "數字", "tall", "Αριθμοί", "Numre", "Numerot", "מספרים", "নম্বর", "Числа", "Számok"),
	Alphabet(0, "Alphabet", "alphabet", "alphabet", "El alfabeto", "L'alphabet", "الأبجدية", "Alfabet", "Алфавит", "Chữ cái", "das Alphabet", "Alfabeto", "アルファベット", "알파벳", "Alfabeto", "Alfabe", "Abjad", "ตัวอักษร", "Alfabet", "Het alfabet", "Alfabet", "Alfabet", "वर्णमाला", "Abeceda", "字母", "字母", "Alfabet", "Αλφάβητο", "Alfabet", "Aakkoset", "אלף בית", "বর্ণমালা", "абетка", "Ábécé"),
	Animals(0, "Animals", "zebra", "animals", "Los animales", "Les animaux", "الحيوانات", "Binatang", "Животные", "Động vật", "die Tiere", "Animais", "どうぶつ", "동물", "Gli Animali", "Hayvanlar", "Haiwan", "สัตว์", "Zwierzęta", "De dieren", "Djur", "Animale", "पशु", "Zvířata", "动物", "動物", "Dyr", "Ζώα", "Dyr", "Eläimet", "בעלי חיים", "\u09aa\u09cd\u09b0\u09be\u09a8\u09c0", "Тварини", "Állatok"),
	/**
	 * The folder value is typed out per row and cannot be rebuilt from the constant name. Fruits
	 * lowercased is "fruits", but this row stores folder "fruit".
	 */
	Fruits(0, "Fruits", "watermelon", "fruit", "Las frutas", "Les fruits", "الفاكهة", "Buah-buahan", "Фрукты", "Trái cây", "die Früchte", "Frutas", "くだもの", "과일", "i frutti", "Meyveler", "Buah", "ผลไม้", "Owoce", "Het fruit", "Frukter", "Fructe", "फल", "Ovoce", "水果", "水果", "frukt", "Φρούτα", "Frugt", "Hedelmät", "פירות", "ফল", "Фрукти", "Gyümölcsök"),
	Shapes(0, "Shapes", "triangle", "shapes", "Las formas", "Les formes", "الأشكال", "Bentuk", "Фигуры", "Hình dạng", "die Formen", "Formas", "かたち", "모형", "le forme", "Şekiller", "Bentuk", "รูปร่าง", "Kształty", "De vormen", "Former", "Forme geometrice", "आकार", "Tvary", "形状", "形狀", "former", "Σχήματα", "Former", "Muodot", "צורות", "আকার", "Фігури", "Formák"),
	Food(0, "Food", "pizza", "food", "La comida", "Les aliments", "الغذاء", "Makanan", "Еда", "Đồ ăn", "das Essen", "Comida", "たべもの", "음식", "il cibo", "Yemek", "Makanan", "อาหาร", "Jedzenie", "Het voedsel", "Mat", "Alimente", "भोजन", "Jídlo", "食物", "食物", "matvarer", "Φαγητό", "Madvarer", "Ruoka", "אוכל", "খাবার", "Їжа", "Élelmiszer"),
	Drinks(0, "Drinks", "tea", "drinks", "Las bebidas", "Les boissons", "المشروبات", "Minuman", "Напитки", "Đồ uống", "die Getränke", "Bebidas", "のみもの", "음료", "le bevande", "İçecekler", "Minuman", "เครื่องดื่ม", "Napoje", "De dranken", "Drycker", "Băuturi", "पेय", "Nápoje", "饮料", "飲料", "drikkevarer", "Ποτά", "Drikkevarer", "Juomat", "שתייה", "\u09aa\u09be\u09a8\u09c0\u09df", "Напої", "Italok"),
	/**
	 * The title may contain spaces that the identifier cannot: BodyParts has title "Body Parts"
	 * and folder "bodyparts".
	 */
	BodyParts(0, "Body Parts", "head", "bodyparts", "Las partes del cuerpo", "Les parties du corps", "أجزاء الجسم", "Bagian tubuh", "Части тела", "Bộ phận cơ thể", "die Körperteile", "Partes do corpo", "からだのぶぶん", "신체 부위", "Le parti del corpo", "Vücut Kısımları", "Bahagian Badan", "ส่วนต่างๆของร่างกาย", "Części ciała", "De lichaamsdelen", "Kroppsdelar", "Părțile corpului", "शरीर के अंग", "části těla", "身体部位", "身體部位", "kroppsdeler", "Μέρη του σώματος", "Kropsdele", "Kehonosat", "חלקי גוף", "শরীরের অংশ", "Частини тіла", "Testrészek"),
	Transport(0, "Transport", "hotairballoon", "transport", "El transporte", "Le transport", "النقل", "Transportasi", "Транспорт", "Vận chuyển", "die Transporte", "Transporte", "のりもの", "수송", "il trasporto", "Ulaşım", "Pengangkutan", "การขนส่ง", "Transport", "Het transport", "Transport", "Transport", "परिवहन", "Doprava", "交通工具", "交通工具", "transport", "Μεταφορές", "Transport", "Kulkuvälineet", "כלי תחבורה", "যানবাহন", "Транспорт", "Szállítás"),
	ClothesAndAccessories(0, "Clothes and Accessories", "dress", "clothes", "La ropa", "Les vêtements et accessoires", "الملابس", "Pakaian", "Одежда", "Quần áo", "die Kleidung", "Roupas", "ようふく", "옷가지", "i vestiti", "Kıyafetler", "Pakaian", "เสื้อผ้า", "Ubrania", "De kleren", "Kläder", "Îmbrăcăminte", "\u0915\u092a\u0921\u093c\u0947", "Oblečení", "衣服", "衣服", "klær", "Ρούχα", "Tøj", "Vaatteet", "בגדים", "\u099c\u09be\u09ae\u09be\u0995\u09be\u09aa\u09dc", "Одяг", "Ruhák"),
	/**
	 * The identifier is Sport but the title is "Sports" and the folder is "sport", so a lookup by
	 * name(), by title or by folder uses three different strings.
	 */
	Sport(0, "Sports", "football", "sport", "El deporte", "Le sport", "الرياضة", "Olahraga", "Спорт", "Thể thao", "die Sportarten", "Esportes", "スポーツ", "스포츠", "gli sport", "Sporlar", "Sukan", "กีฬา", "Sporty", "De sporten", "Sporter", "Sporturi", "खेल", "Sporty", "运动", "運動", "sport", "Αθλήματα", "Sport", "Urheilu", "ספורט", "খেলাধুলা", "Види спорту", "Sport"),
	Appliances(0, "Appliances", "washingmachine", "appliances", "Los electrodomésticos", "Les appareils électroménagers", "الأجهزة", "Peralatan", "Бытовая техника", "Đồ gia dụng", "die Geräte", "Eletrodomésticos", "でんかせいひん", "가전 제품", "Elettrodomestici", "Aletler", "Peralatan", "เครื่องใช้ไฟฟ้า", "Urządzenia", "De huishoudelijke apparaten", "Apparater", "Electrocasnice", "उपकरण", "Spotřebiče", "家用电器", "家用電器", "husholdningsredskaper", "Συσκευές", "Apparater", "Kodinkoneet", "כלי בית", "যন্ত্রপাতি", "Побутові прилади", "Készülékek"),
	Vegetables(0, "Vegetables", "cabbage", "vegetables", "Las verduras", "Les légumes", "الخضر", "Sayuran", "Овощи", "Rau củ", "das Gemüse", "Vegetais", "やさい", "채소", "le verdure", "Sebzeler", "Sayur-sayuran", "ผัก", "Warzywa", "De groenten", "Grönsaker", "Legume", "सब्जियां", "Zelenina", "蔬菜", "蔬菜", "grønnsaker", "Λαχανικά", "Grøntsager", "Vihannekset", "ירקות", "সবজি", "Овочі", "Zöldségek"),
	Nature(0, "Nature", "rainbow", "nature", "La naturaleza", "La nature", "الطبيعة", "Alam", "Природа", "Tự nhiên", "die Natur", "Natureza", "しぜん", "자연", "la natura", "Doğa", "Alam", "ธรรมชาติ", "Natura", "De natuur", "Natur", "Natură", "प्रकृति", "Příroda", "自然", "自然", "natur", "Φύση", "Natur", "Luonto", "טבע", "প্রকৃতি", "Природа", "Természet"),
	Verbs(0, "Verbs", "carry", "verbs", "Los verbos", "Les verbes", "الأفعال", "Kata Kerja", "Глаголы", "Động từ", "die Verben", "Verbos", "どうし", "동사", "i verbi", "Eylemler", "Kata kerja", "คำกริยา", "Czasowniki", "De werkwoorden", "Verb", "Verbe", "क्रिया", "Slovesa", "动词", "動詞", "verb", "Ρήματα", "Verber", "Verbit", "פעלים", "\u0995\u09cd\u09b0\u09bf\u09df\u09be", "Дієслова", "Igék"),
	/**
	 * The sample word "daffodil2" carries a digit, so sample words are not always plain dictionary
	 * words.
	 */
	Flowers(0, "Flowers", "daffodil2", "flowers", "Las flores", "Les Fleurs", "الزهور", "Bunga", "Цветы", "Các loài hoa", "die Blumen", "Flores", "はな", "꽃", "i fiori", "Çiçekler", "Bunga", "ดอกไม้", "Kwiaty", "De bloemen", "Blommor", "Flori", "फूल", "Květiny", "花", "花", "Blomster", "Λουλούδια", "Blomster", "Kukat", "פרחים", "ফুল", "Квіти", "Virágok"),
	Occupations(0, "Occupations", "nurse", "occupations", "Las ocupaciones", "Les professions", "المهن", "Pekerjaan", "Профессии", "Nghề nghiệp", "die Berufe", "Ocupações", "しょくぎょう", "직업", "i lavori", "Meslekler", "Pekerjaan", "อาชีพ", "Zawody", "De beroepen", "Yrken", "Ocupații", "व्यवसाय", "Povolání", "职业", "職業", "yrker", "Επαγγέλματα", "Erhverv", "Ammatit", "מקצועות", "পেশা", "Професії", "Foglalkozások"),
	Emotions(0, "Emotions", "sad", "emotions", "Las emociones", "Les émotions", "العواطف", "Emosi", "Эмоции", "Cảm xúc", "die Emotionen", "Emoções", "かんじょう", "감정", "le emozioni", "Duygular", "Emosi", "อารมณ์", "Emocje", "De emoties", "Känslor", "Emo\u021bii", "भावनाएं", "Emoce", "情绪", "情緒", "følelser", "Συναισθήματα", "Følelser", "Tunteet", "רגשות", "আবেগ", "Емоції", "Érzelmek"),
	School(0, "School", "board", "school", "La escuela", "L'école", "مواد المدرسة", "Peralatan sekolah", "Школьные предметы", "Trường học", "die Schule", "Items escolares", "がっこうのもの", "학용품", "gli oggetti di scuola", "Okul Araçları", "Item Sekolah", "รายการโรงเรียน", "Przybory szkolne", "De schoolspullen", "Skola", "\u015ecoal\u0103", "स्कूल", "Škola", "学校", "學校", "skoleting", "σχολείο", "Skoleartikler", "Koulutavarat", "פרטי בית ספר", "স্কুলের জিনিসপত্র", "Шкільне приладдя", "Iskolai tárgyak"),
	Places(0, "Places", "castle", "places", "Los lugares", "Les lieux", "الأماكن", "Tempat", "Места", "Địa điểm", "die Orte", "Lugares", "ばしょ", "장소", "i posti", "Yerler", "Tempat", "สถานที่", "Miejsca", "De plaatsen", "Platser", "Locuri", "स्थान", "Místa", "地点", "地點", "steder", "Τοποθεσίες", "Steder", "Paikat", "מקומות", "\u099c\u09be\u09df\u0997\u09be", "Місця", "Helyek"),
	Kitchen(0, "Kitchen", "pan", "kitchen", "La cocina", "La cuisine", "المطبخ", "Dapur", "Кухня", "Bếp núc", "die Küche", "Cozinha", "だいどころ", "주방", "la cucina", "Mutfak", "Dapur", "ห้องครัว", "Kuchnia", "De keuken", "Kök", "Bucătărie", "रसोई", "Kuchyň", "厨房", "廚房", "kjøkken", "Κουζίνα", "Køkken", "Keittiö", "מטבח", "রান্নাঘর", "Кухня", "Konyha"),
	Insects(0, "Insects", "ladybird", "insects", "Los insectos", "Les insectes", "الحشرات", "Serangga", "Насекомые", "Côn trùng", "die Insekten", "Insetos", "こんちゅう", "곤충", "gli insetti", "Eklem Bacaklılar", "Serangga", "แมลง", "Owady", "De insecten", "Insekter", "Insecte", "\u0915\u0940\u0921\u093c\u0947", "Hmyz", "昆虫", "昆蟲", "insekter", "Έντομα", "Insekter", "Hyönteiset", "חרקים", "\u09aa\u09cb\u0995\u09be\u09ae\u09be\u0995\u09dc", "Комахи", "Rovarok"),
	Weather(0, "Weather", "thunderstorm", "weather", "El clima", "La météo", "الطقس", "Cuaca", "Погода", "Thời tiết", "das Wetter", "Clima", "てんき", "날씨", "il meteo", "Hava Durumu", "Cuaca", "สภาพอากาศ", "Pogoda", "Het weer", "Väder", "Vreme", "मौसम", "Počasí", "天气", "天氣", "vær", "Καιρός", "Vejret", "Sää", "מזג אוויר", "\u0986\u09ac\u09b9\u09be\u0993\u09df\u09be", "Погода", "Időjárás"),
	/**
	 * The sample word and the folder hold the same string, "flags", in this row.
	 */
	Flags(0, "Flags", "flags", "flags", "Las banderas", "Les drapeaux", "أعلام", "Negara", "Страны", "Quốc gia", "die Länder", "Países", "くに", "나라", "i paesi", "Ülkeler", "Negara", "ประเทศ", "Kraje", "De landen", "Länder", "Țări", "देश", "Země", "国家", "國家", "Land", "Χώρες", "Lande", "Maat", "מדינות", "দেশ", "Країни", "Országok"),
	Bathroom(0, "Bathroom", "bath", "bathroom", "El baño", "La salle de bain", "الحمام", "Kamar mandi", "Ванная комната", "Phòng tắm", "das Badezimmer", "Banheiro", "せんめんじょ", "화장실", "Il bagno", "Banyo", "Bilik Air", "ห้องน้ำ", "Łazienka", "De badkamer", "Badrum", "Baie", "स्नानघर", "Koupelna", "浴室", "浴室", "bad", "Μπάνιο", "Badeværelse", "Kylpyhuone", "שירותים", "স্নানঘর", "Ванна кімната", "Fürdőszoba"),
	/**
	 * The Japanese literal includes full-width parentheses as part of the text.
	 */
	LivingRoom(0, "Living Room", "sofa", "livingroom", "La sala de estar", "Le salon", "غرفة المعيشة", "Ruang keluarga", "Гостиная", "Phòng khách", "das Wohnzimmer", "Sala de estar", "いま（リビングルーム）", "거실", "il salotto", "Oturma Odası", "Ruang Tamu", "ห้องรับแขก", "Salon", "De woonkamer", "Vardagsrum", "Sufragerie", "लिविंग रूम", "Obývací pokoj", "客厅", "客廳", "Stue", "Σαλόνι", "Stuen", "Olohuone", "סלון", "বসার ঘর", "Вітальня", "Nappali"),
	Technology(0, "Technology", "laptop", "technology", "La tecnología", "La technologie", "التكنولوجيا", "Teknologi", "Технология", "Công nghệ", "die Technologie", "Tecnologia", "テクノロジー", "기술", "la tecnologia", "Teknoloji", "Teknologi", "เทคโนโลยี", "Technologia", "De technologie", "Teknologi", "Tehnologie", "प्रौद्योगिकी", "technologie", "科技", "科技", "teknologi", "Τεχνολογία", "Teknologi", "Teknologia", "טכנולוגיה", "প্রযুক্তি", "Технології", "Technológia"),
	Health(0, "Health", "fever", "health", "La salud", "La santé", "الصحة", "Kesehatan", "Здоровье", "Sức khoẻ", "die Gesundheit", "Saúde", "けんこう", "건강", "la salute", "Sağlık", "Kesihatan", "สุขภาพ", "Zdrowie", "De gezondheid", "Hälsa", "Sănătate", "स्वास्थ्य", "Zdraví", "健康", "健康", "helse", "Υγεία", "Sundhed", "Terveys", "בריאות", "স্বাস্থ্য", "Здоров'я", "Egészség"),
	Medicine(0, "Medicine", "injection", "medicine", "La medicina", "La médecine", "الطب", "Obat-obatan", "Медицина", "Y tế", "die Medizin", "Medicina", "いりょう", "약", "la medicina", "Tıp", "Perubatan", "ยา", "Medycyna", "De geneeskunde", "Medicin", "Medicină", "दवा", "Medicína", "药物", "藥物", "medisin", "Ιατρική", "Medicin", "Lääkkeet", "רפואה", "ওষুধ", "Медицина", "Egészségügy"),
	Christmas(0, "Christmas", "santaclaus", "christmas", "La Navidad", "Le Noël", "عيد الميلاد", "Natal", "Рождество", "Giáng Sinh", "Weihnachten", "Natal", "クリスマス", "크리스마스", "il natale", "Noel", "Krismas", "คริสต์มาส", "Boże narodzenie", "Kerstmis", "Julafton", "Crăciun", "क्रिसमस", "Vánoce", "圣诞", "聖誕", "julaften", "Χριστούγεννα", "Jul", "Joulu", "חג המולד", "\u09ac\u09dc\u09a6\u09bf\u09a8", "Різдво", "Karácsony"),
	/**
	 * The folder "days_of_week" uses underscores, while rows such as LivingRoom ("livingroom")
	 * join words with no separator. No single rule maps titles to folders.
	 */
	DaysOfWeek(0, "Days Of Week", "monday", "days_of_week", "Los dias de la semana", "Les jours de la semaine", "أيام الأسبوع", "Hari-hari dalam seminggu", "Дни недели", "Ngày trong tuần", "die Tage der Woche", "Dias da semana", "ようび", "요일", "i giorni della settimana", "Haftanın Günleri", "Hari Seminggu", "วันของสัปดาห์", "Dni tygodnia", "De dagen van de week", "Veckodagar", "Zilele săptămânii", "सप्ताह के दिन", "Dni v týdnu", "一周的每一天", "一周的每一天", "ukedager", "Ημέρες της εβδομάδας", "Ugedage", "Viikonpäivät", "ימות השבוע", "সপ্তাহের দিনগুলি", "Дні тижня", "A hét napjai"),
	Months(0, "Months", "january", "months", "Los meses", "Les mois", "الشهور", "Bulan", "Месяцы", "Tháng", "die Monate", "Meses", "つき", "개월", "i mesi", "Aylar", "Bulan", "เดือน", "Miesiące", "De maanden", "Månader", "Lunile anului", "महीने", "Měsíce", "月份", "月份", "måneder", "Μήνες", "Måneder", "Kuukaudet", "חודשים", "মাস", "Місяці", "Hónapok"),
	Easter(0, "Easter", "eggforeaster", "easter", "La Pascua", "Les Pâques", "عيد الفصح", "Paskah", "Пасха", "Phục Sinh", "Ostern", "Páscoa", "イースター", "부활절", "la pasqua", "Paskalya", "Easter", "เทศกาลอีสเตอร์", "Wielkanoc", "Pasen", "Påsk", "Paște", "ईस्टर", "Velikonoce", "复活节", "復活節", "påske", "Πάσχα", "Påske", "Pääsiäinen", "חג הפסחא", "ইস্টার", "Великдень", "Húsvét"),
	Halloween(0, "Halloween", "jackolantern", "halloween", "El halloween", "L'Halloween", "الهالوين", "Halloween", "Хэллоуин", "Halloween", "Halloween", "Halloween", "ハロウィーン", "할로윈", "Halloween", "Cadılar Bayramı", "Halloween", "วันฮาโลวีน", "Halloween", "Halloween", "Halloween", "Halloween", "हैलोवीन", "Halloween", "万圣节", "萬聖節", "Halloween", "Απόκριες", "Halloween", "Halloween", "ליל כל הקדושים", "হ্যালোউইন", "Геловін", "Halloween"),
	Graduation(0, "Graduation", "graduate", "graduation", "La graduación", "La remise des diplômes", "التخرج", "Kelulusan", "Выпускной", "Tốt nghiệp", "die Graduierung", "Formatura", "そつぎょう", "졸업식", "Laurea", "Mezuniyet", "Pengijazahan", "การสำเร็จการศึกษา", "Ukończenie studiów", "De diploma-uitreiking", "Examen", "Absolvire", "स्नातक", "Promoce", "毕业", "畢業", "uteksaminering", "Αποφοίτηση", "Dimission", "Valmistujaiset", "סיום לימודים", "স্নাতক", "Випускний", "Ballagás"),
	/**
	 * The sample word "family1" carries a trailing digit.
	 */
	Family(0, "Family", "family1", "family", "La familia", "La famille", "الأسرة", "Keluarga", "Семья", "Gia đình", "die Familie", "Família", "かぞく", "가족", "la famiglia", "Aileler", "Keluarga", "ครอบครัว", "Rodzina", "De familie", "Familj", "Familie", "परिवार", "Rodina", "家庭", "家庭", "Familie", "Οικογένεια", "Familie", "Perhe", "משפחה", "পরিবার", "Сім'я", "Család"),
	/**
	 * The title is "Musical Instruments" and the folder is the singular "musicalinstrument".
	 */
	MusicalInstruments(0, "Musical Instruments", "harp", "musicalinstrument", "Los instrumentos musicales", "Les instruments de musique", "الآلات الموسيقية", "Alat musik", "Музыкальные инструменты", "Nhạc cụ", "die Musikinstrumente", "Instrumentos Musicais", "がっき", "악기", "gli strumenti musicali", "Müzik Enstrümanları", "Instrumen Muzik", "เครื่องดนตรีเพลง", "Instrumenty muzyczne", "De muziekinstrumenten", "Musikinstrument", "Instrumente muzicale", "संगीत वाद्ययंत्र", "Hudební nástroje", "乐器", "樂器", "musikkinstrumenter", "Μουσικά όργανα", "Musikinstrumenter", "Soittimet", "כלי נגינה", "বাদ্যযন্ত্র", "Музичні інструменти", "Zenei hangszerek"),
	/**
	 * The apostrophe in "Children's Bedroom" needs no escape inside a double-quoted Java literal.
	 * The folder "childrensbedroom" drops it.
	 */
	ChildrenBedroom(0, "Children's Bedroom", "toy_chest", "childrensbedroom", "El dormitorio de los niños", "La chambre des enfants", "غرفة نوم الأطفال", "Kamar tidur anak", "Детская комната", "Phòng ngủ của bé", "das Kinderzimmer", "Quarto infantil", "こどもべや", "아기 방", "la cameretta", "Çocuk Odası", "Bilik Kanak-kanak", "ห้องนอนเด็ก", "Pokój dziecięcy", "De kinderkamer", "Barnrum", "Dormitorul copiilor", "बच्चों का सोने का कमरा", "Dětský pokoj", "儿童卧室", "兒童臥室", "barnerom", "Παιδικό δωμάτιο", "Børneværelse", "Lastenhuone", "חדר שינה לילדים", "\u09b6\u09bf\u09b6\u09c1\u09a6\u09c7\u09b0 \u09b6\u09cb\u09df\u09be\u09b0 \u0998\u09b0", "Дитяча кімната", "Gyerekszoba"),
	CleaningSupplies(0, "Cleaning Supplies", "dustpan", "cleaning_supplies", "Los suministros de limpieza", "Les produits de nettoyage", "مستلزمات التنظيف", "Alat bersih-bersih", "Средства для уборки", "Dụng cụ lau dọn", "die Reinigungsmittel", "Materiais de limpeza", "そうじようぐ", "청소 용품", "gli accessori di pulizia", "Temizlik Malzemeleri", "Peralatan Pembersihan", "อุปกรณ์ทำความสะอาด", "Środki czystości", "De schoonmaakproducten", "Städredskap", "Produse de curățenie", "सफाई का सामान", "čistící prostředky", "清洁用品", "清潔用品", "rengjøringsutstyr", "Είδη Καθαρισμού", "Rengøringsartikler", "Siivoustarvikkeet", "חומרי ניקיון", "পরিষ্কারের সামগ্রী", "Засоби для прибирання", "Tisztítószerek"),
	Containers(0, "Containers", "box", "containers", "Los contenedores", "Les conteneurs", "الحاويات", "Wadah", "Контейнеры", "Hộp chứa", "die Container", "Recipientes", "ようき", "보관함", "i contenitori", "Kaplar", "Bekas", "ภาชนะบรรจุ", "Pojemniki", "De containers", "Behållare", "Recipiente", "कंटेनर", "Kontejnery", "容器", "容器", "beholdere", "Δοχεία", "5. Beholdere", "Säilytyspaikat", "מכלים", "পাত্র", "Ємності", "Konténerek"),
	SpecialEvents(0, "Special Events", "birthday", "special_events", "Los eventos especiales", "Les événements spéciaux", "المناسبات الخاصة", "Acara khusus", "Специальные события", "Sự kiện đặc biệt", "die besonderen Ereignisse", "Eventos especiais", "とくべつなイベント", "특별 이벤트", "gli eventi speciali", "Özel Günler", "Peristiwa Istimewa", "กิจกรรมพิเศษ", "Specjalne okazje", "De speciale evenementen", "Högtider", "Sărbători", "विशेष आयोजन", "Speciální události", "特殊日子", "特殊日子", "spesielle anledninger", "Εκδηλώσεις και Γιορτές", "Særlige begivenheder", "Erityiset tapahtumat", "אירועים מיוחדים", "বিশেষ অনুষ্ঠান", "Свята", "Különleges események"),
	/**
	 * The identifier Stationery and the title "Office Supplies" differ, and the folder
	 * "office_supplies" follows the title rather than the identifier.
	 */
	Stationery(0, "Office Supplies", "photocopier", "office_supplies", "Los suministros de oficina", "Les fournitures de bureau", "محطات", "Alat tulis", "Канцтовары", "Văn phòng phẩm", "die Schreibwaren", "Papelaria", "ぶんぼうぐ", "문방구", "la cancelleria", "Kırtasiye", "Alat Tulis", "เครื่องเขียน", "Artykuły biurowe", "De kantoorbenodigdheden", "Kontorsmaterial", "Papetărie", "स्टेशनरी", "Papírnictví", "文具", "文具", "kontorutstyr", "Χαρτικά είδη", "Kontorartikler", "Toimistovälineet", "מכשירי כתיבה", "লেখার সরঞ্জাম", "Канцтовари", "Papíráru"),
	/**
	 * The title contains an ampersand, "Tools & Equipments", and the folder is "tools_equipment".
	 */
	Tools(0, "Tools & Equipments", "pliers", "tools_equipment", "Las herramientas y el equipo", "Les outils et l'équipement", "أدوات ومعدات", "Peralatan & Perlengkapan", "Инструменты и оборудование", "Công cụ", "die Werkzeuge", "Ferramentas e equipamentos", "どうぐ＆きき", "도구 및 장비", "strumenti e attrezzature", "Alet ve Ekipmanlar", "Alatan & Peralatan", "เครื่องมือ & อุปกรณ์", "Narzędzia i wyposażenie", "Het gereedschap & materiaal", "Verktyg och Redskap", "Ustensile și echipamente", "टूल और उपकरण", "Nástroje a vybavení", "工具和设备", "工具和設備", "redskaper & utstyr", "Εργαλεία & Εξοπλισμός", "Værktøj og udstyr", "Työkalut ja varusteet", "כלים וציוד", "যন্ত্রপাতি ও সরঞ্জাম", "Інструменти та обладнання", "Eszközök és felszerelések"),
	Landform(0, "Landform", "mountains", "landform", "El accidente geográfico", "Le relief", "المعالم الأرضية", "Bentuk lahan", "Рельеф", "Địa hình", "die Landformen", "Acidente geográfico", "ちけい", "지형", "la coformazione terrestre", "Yeryüzü Şekilleri", "Bentuk Bumi", "ภูมิประเทศ", "Rzeźba terenu", "De landvorm", "Landformer", "Forme de relief", "भूआकृति", "Tvar krajiny", "地形", "地形", "landformer", "Διαμόρφωση γης", "Landforme", "Maamuodostumat", "צורות קרקע", "ভূমিরূপ", "Форми рельєфу", "Terepforma"),
	Camping(0, "Camping", "tent", "camping", "El camping", "Le camping", "التخييم", "Kkemah", "Кемпинг", "Cắm trại", "das Camping", "Acampamento", "キャンプ", "캠핑", "il campeggio", "Kampçılık", "Perkhemahan", "แคมป์ปิ้ง", "Biwak", "De camping", "Camping", "Camping", "कैम्पिंग", "Kempování", "露营", "露營", "turgåing og camping", "κατασκήνωση", "Camping", "Retkeily", "מחנה", "শিবির", "Туристичний похід", "Kemping"),
	Winter(0, "Winter", "snowflake", "winter", "La invierno", "L'hiver", "الشتاء", "Musim dingin", "Зима", "Mùa đông", "der Winter", "Inverno", "ふゆ", "겨울", "l'inverno", "Kış", "Musim sejuk", "ฤดูหนาว", "Zima", "De winter", "Vinter", "Iarnă", "सर्दी", "Zima", "冬天", "冬天", "vinter", "Χειμώνας", "Vinter", "Talvi", "חורף", "শীত", "Зима", "Tél"),
	Plants(0, "Plants", "leaf", "plants", "Las plantas", "Les plantes", "النباتات", "Tanaman", "Растения", "Thực vật", "die Pflanzen", "Plantas", "しょくぶつ", "식물", "le piante", "Bitkiler", "Tumbuhan", "พืช", "Rośliny", "De planten", "Plantor", "Plante", "पौधे", "Rostliny", "植物", "植物", "planter", "Φυτά", "Planter", "Kasvit", "צמחים", "গাছপালা", "Рослини", "Növények"),
	SeaAnimals(0, "Sea Animals", "sea_turtle", "sea_animals", "Los animales marinos", "Les animaux marins", "حيوانات البحر", "Hewan-hewan laut", "Морские животные", "Động vật biển", "die Meerestiere", "Animais Marinhos", "うみのいきもの", "바다 동물", "gli animali marini", "Deniz hayvanları", "Haiwan Laut", "สัตว์ทะเล", "Zwierzęta morskie", "De zeedieren", "Havsdjur", "Animale marine", "समुद्री जानवर", "Mořské zvířata", "海洋动物", "海洋動物", "sjødyr", "Ζώα της θάλασσας", "Havdyr", "Merieläimet", "חיות ים", "সামুদ্রিক প্রাণী", "Морські тварини", "Tengeri állatok"),
	Toys(0, "Toys", "pyramid_ring", "toys", "Los juguetes", "Les jouets", "اللعب", "Mainan", "Игрушки", "Đồ chơi", "die Spielzeuge", "Brinquedos", "おもちゃ", "장난감", "i giocattoli", "Oyuncaklar", "Mainan", "ของเล่น", "Zabawki", "Het speelgoed", "Leksaker", "Jucării", "खिलौने", "Hračky", "玩具", "玩具", "leker", "Παιχνίδια", "Legetøj", "Lelut", "צעצועים", "খেলনা", "Іграшки", "Játékok"),
	Shops(0, "Shops", "pizzeria", "shops", "Las tiendas", "Les magasins", "المحلات", "Toko", "Магазины", "Cửa hàng", "die Geschäfte", "Lojas", "みせ", "숍", "i negozi", "Dükkanlar", "Kedai", "ร้านค้า", "Sklepy", "De winkels", "Butiker", "Magazine", "दुकानें", "Obchody", "商店", "商店", "butikker", "Καταστήματα", "Butikker", "Kaupat", "חנויות", "দোকান", "Магазини", "Üzletek"),
	AmusementPark(0, "Amusement Park", "merry_go_round", "amusement_park", "El parque de atracciones", "Le parc d'attractions", "ملاهي ترفيهية", "Taman Hiburan", "Парк развлечений", "Công viên giải trí", "der Vergnügungspark", "Parque de diversões", "ゆうえんち", "놀이동산", "Il parco divertimenti", "Lunapark", "Taman Hiburan", "สวนสนุก", "Wesołe miasteczko", "Het pretpark", "Nöjespark", "Parc de Distracții", "मनोरंजन पार्क", "Zábavní park", "游乐园", "遊樂園", "Fornøyelsespark", "Πάρκο Διασκέδασης", "Forlystelsespark", "Huvipuisto", "פארק שעשועים", "বিনোদন পার্ক", "Парк розваг", "Vidámpark"),
	Party(0, "Party", "balloons", "party", "La fiesta", "Le parti", "الحفلات", "Pesta", "Вечеринка", "Tiệc", "die Partei", "Festa", "パーティー", "파티", "la festa", "Parti", "Parti", "ปาร์ตี้", "Impreza", "Het feestje", "Fest", "Petrecere", "पार्टी", "Večírek", "聚会", "聚會", "fest", "Πάρτι", "Fest", "Juhlat", "מסיבה", "ভোজসভা", "Вечірка", "Buli"),
	Herbs(0, "Herbs", "parsley", "herbs", "Las hierbas", "Les herbes", "الأعشاب", "Rempah-rempah", "Травы", "Thảo mộc", "die Kräuter", "Ervas", "ハーブ", "허브", "le spezie", "Otlar", "Herba", "สมุนไพร", "Zioła", "De kruiden", "Örter", "Ierburi", "\u091c\u0921\u093c\u0940 \u092c\u0942\u091f\u0940", "Byliny", "草本植物", "草本植物", "urter", "Βότανα", "Urter", "Yrtit", "עשבי תיבול", "ঔষধি", "Трави", "Gyógynövények"),
	Gardening(0, "Gardening", "watering_can", "gardening", "La jardinería", "Le jardinage", "الحدائق", "Berkebun", "Садоводство", "Làm vườn", "die Gartenarbeit", "Jardinagem", "ガーデニング", "정원 가꾸기", "il giardino", "Bahçıvanlık", "Berkebun", "สวน", "Ogrodnictwo", "Het tuinieren", "Trädgårdsarbete", "Grădinărit", "बागवानी", "Zahradnictví", "园艺", "園藝", "hagearbeid", "Κηπουρική", "Havearbejde", "Puutarhanhoito", "גננות", "বাগান করা", "Садівництво", "Kertészkedés"),
	Firefighting(0, "Firefighting", "fire_hydrant", "firefighting", "La lucha contra el fuego", "La lutte contre les incendies", "مكافحة الحرائق", "Pemadam kebakaran", "Противопожарная", "Cứu hoả", "die Brandbekämpfung", "Combate a incêndio", "しょうぼう", "소방", "pompieri", "İtfaiye", "Bomba", "ดับเพลิง", "Pożarnictwo", "De brandbestrijding", "Brandbekämpning", "Pompieri", "अग्निशमन", "Hasiči", "消防", "消防", "brannslukking", "Πυροσβεστική", "Bekæmpelse af brand", "Palokunta", "לוחמה באש", "অগ্নিনির্বাপণ", "Гасіння пожежі", "Tűzoltás"),
	SportEquipment(0, "Sport Equipments", "badminton_ball", "sport_equipment", "El equipamiento deportivo", "L'équipement sportif", "المعدات الرياضية", "Peralatan olahraga", "Спортивное оборудование", "Trang bị thể thao", "die Sportausrüstungen", "Equipamento esportivo", "スポーツようひん", "스포츠 장비", "l'attrezzatura sportiva", "Spor Ekipmanları", "Peralatan Sukan", "อุปกรณ์กีฬา", "Sprzęt sportowy", "De sportuitrusting", "Sportutrustning", "Echipamente sportive", "खेल उपकरण", "Sportovní vybavení", "运动器材", "運動器材", "sportsutstyr", "Αθλητικός εξοπλισμός", "Sportsudstyr", "Urheiluvälineet", "ציוד ספורט", "বিশেষ সরঞ্জাম", "Спортивний інвентар", "Sportfelszerelések"),
	/**
	 * This is the last group 0 row. A new group 0 row inserted anywhere before it shifts the
	 * ordinals of every constant below, including the whole group 1 block.
	 */
	Shopping(0, "Shopping", "customer", "shopping", "Las compras", "Le shopping", "التسوق", "Belanja", "Покупки", "Mua sắm", "das Einkaufen", "Compras", "かいもの", "쇼핑", "lo shopping", "Alışveriş", "Beli-belah", "ช้อปปิ้ง", "Zakupy", "De boodschappen", "Handla", "Cumpărături", "खरीदारी", "Nakupování", "购物", "購物", "shopping", "Ψώνια", "Shopping", "Ostokset", "קניות", "কেনাকাটা", "Покупки", "Vásárlás"),

    // Additional Vocabularies
	HealthyBreakfast(1, "Healthy Breakfast", "omelette", "healthy_breakfast", "El desayuno saludable", "Le petit-déjeuner sain", "فطور صحي", "Sarapan sehat", "Здоровый завтрак", "Bữa sáng", "das Frühstück", "Café da manhã saudável", "けんこうなちょうしょく", "건강한 아침식사", "la colazione sana", "Sağlıklı Kahvaltı", "Sarapan Pagi Sihat", "อาหารเช้าเพื่อสุขภาพ", "Zdrowe śniadanie", "Het gezonde ontbijt", "Hälsosam frukost", "Mic dejun sănătos", "स्वस्थ नाश्ता", "Zdravá snídaně", "健康的早餐", "健康的早餐", "sunn frokost", "Υγιεινό πρωινό", "Sund morgenmad", "Terveellinen aamiainen", "ארוחת בוקר בריאה", "স্বাস্থ্যকর প্রাতঃরাশ", "Корисний сніданок", "Egészséges reggeli"),
	/**
	 * This row passes an empty string as folder, so getFolder returns "" for SummerTime. The same
	 * is true of the later group 1 rows, while HealthyBreakfast above stores "healthy_breakfast".
	 * A caller that builds anything from the folder has to handle the empty value.
	 */
	SummerTime(1, "Summer Time", "summertime", "", "El verano", "Heure d'été", "صيف", "Musim panas", "Летнее время", "Mùa hè", "der Sommer", "Verão", "なつのもの", "여름", "l'estate", "Yaz Zamanı", "Musim Panas", "ช่วงฤดูร้อน", "Lato", "De zomertijd", "Sommartid", "Timp de vară", "गर्मी का समय", "Letní čas", "夏日时光", "夏日時光", "sommertid", "Καλοκαίρι", "Sommertid", "Kesä", "קיץ", "\u0997\u09cd\u09b0\u09c0\u09b7\u09cd\u09ae\u09c7\u09b0 \u09b8\u09ae\u09df", "Літня пора", "Nyári időszak"),
	PartsOfHorse(1, "Parts Of Horse", "horse", "", "Partes del caballo", "Les parties du cheval", "أجزاء من الحصان", "Bagian dari kuda", "Части лошади", "Bộ phận của ngựa", "die Teile des Pferdes", "Partes do cavalo", "うまのからだ", "말의 구조", "le parti del cavallo", "Atın Bölümleri", "Bahagian Badan Kuda", "ส่วนต่างๆ ของม้า", "Części ciała konia", "De delen van paard", "Delar av en häst", "Părțile unui cal", "\u0918\u094b\u0921\u093c\u0947 \u0915\u093e \u0936\u0930\u0940\u0930", "Části koně", "马的身体部位", "馬的部位", "deler av en hest", "Μέρη αλόγου", "Heste kropsdele", "Hevosen osat", "אברי סוס", "\u0998\u09cb\u09dc\u09be\u09b0 \u0985\u0982\u09b6", "Частини тіла коня", "A ló részei"),
	Landmarks(1, "Landmarks", "colosseum", "", "Los monumentos", "Les points de repère", "معالم", "Landmark", "Достопримечательности", "Địa danh", "die Wahrzeichen", "Marcos", "めじるし", "랜드마크", "I punti d'interesse", "Manzaralar", "Tanda Tempat", "สถานที่สำคัญ", "Charakterystyczne obiekty", "De oriëntatiepunten", "Landmärken", "Atracții turistice", "लैंडमार्क", "Orientační body", "地标", "地標", "landmerker", "Αξιοθέατα", "Landemærker", "Maamerkit", "נקודות ציון", "ল্যান্ডমার্ক", "Визначні місця", "Látnivalók"),
	DailyRoutines(1, "Daily Routines", "brushyourteeth", "", "Rutinas diarias", "Les routines quotidiennes", "يوميا الروتينات", "Rutinitas harian", "Ежедневные переклички", "Việc hàng ngày", "die täglichen Routinen", "Rotinas diárias", "ひびのしゅうかん", "일과", "le abitudini", "Günlük Rutinler", "Rutin Harian", "กิจวัตรประจำวัน", "Porządek dnia", "De dagelijkse routines", "Dagliga rutiner", "Rutina zilnică", "दैनिक दिनचर्या", "Denní Rutiny", "日常事务", "日常事務", "dagligdagse rutiner", "Καθημερινές ρουτίνες", "Daglige rutiner", "Päivittäiset rutiinit", "שגרה יומית", "প্রতিদিনের কাজ", "Повсякденні справи", "Napi rutinok"),
	AncientEgypt(1, "Ancient Egypt", "tutankhamen", "", "Antiguo Egipto", "L'Égypte ancienne", "مصر القديمة", "Mesir Kuno", "Древний Египет", "Ai Cập cổ đại", "das alte Ägypten", "Antigo Egito", "こだいエジプト", "고대 이집트", "L’Antico Egitto", "Antik Mısır", "Mesir Purba", "อียิปต์โบราณ", "Starożytny Egipt", "Het oude Egypte", "Forntida Egypten", "Egiptul Antic", "प्राचीन मिस्र", "Starověký Egypt", "古埃及", "古埃及", "Det Eldgamle Egypt", "Αρχαία Αίγυπτος", "Det gamle Egypten", "Muinainen Egypti", "מצרים העתיקה", "প্রাচীন মিশর", "Стародавній Єгипет", "Ősi Egyiptom"),
	AncientGreece(1, "Ancient Greece", "spartan", "", "Antigua Grecia", "La Grèce antique", "اليونان القديمة", "Yunani kuno", "Древняя Греция", "Hy Lạp cổ đại", "das antike griechenland", "Grécia Antiga", "こだいギリシャ", "고대 그리스", "L’Antica Grecia", "Antik Yunan", "Yunani Purba", "กรีซโบราณ", "Starożytna Grecja", "Het oude Griekenland", "Antika Grekland", "Grecia Antică", "प्राचीन ग्रीस", "Starověké řecko", "古希腊", "古希臘", "Det Eldgamle Hellas", "Αρχαία Ελλάδα", "Det gamle Grækenland", "Muinainen kreikka", "יוון העתיקה", "প্রাচীন গ্রিস", "Стародавня Греція", "Ókori Görögország"),
	SolarSystem(1, "Solar System", "jupiter", "", "Sistema solar", "Le système solaire", "النظام الشمسي", "Tata surya", "Солнечная система", "Hệ Mặt Trời", "das Sonnensystem", "Sistema solar", "たいようけい", "태양계", "il sistema solare", "Güneş sistemi", "Sistem Solar", "ระบบสุริยะ", "Układ słoneczny", "Het zonnestelsel", "Solsystem", "Sistem solar", "सौर मंडल", "Sluneční soustava", "太阳系", "太陽系", "solsystem", "Ηλιακό σύστημα", "Solsystem", "Aurinkokunta", "מערכת השמש", "সৌরজগৎ", "Сонячна система", "Naprendszer"),
	FairyTales(1, "Fairy Tales", "dragon", "", "Los cuentos de hadas", "Les contes de fées", "حكايات خرافية", "Dongeng", "Сказки", "Cổ tích", "die Märchen", "Contos de fada", "おとぎばなし", "전래 동화", "le fiabe", "Peri Masalları", "Kisah Dongeng", "เทพนิยาย", "Bajki", "De sprookjes", "Sagor", "Povești", "परियों की कहानियां", "Pohádky", "童话故事", "童話故事", "eventyr", "Παραμύθια", "Eventyrlige fortællinger", "Sadut", "אגדות", "রূপকথা", "Казки", "Tündérmesék"),
	/**
	 * The sample word is "prep_in". The simplified and traditional Chinese columns hold the same
	 * string here, so two columns may share a value and cannot be told apart by content.
	 */
	PrepositionsOfPlace(1, "Prepositions of Place", "prep_in", "", "Las preposiciones de lugar", "Les prépositions de lieu", "حروف الجر الخاصة بالمكان", "Preposisi tempat", "Предлоги места", "Giới từ vị trí", "die Präpositionen des Ortes", "Preposições de lugar", "場所の前置詞", "장소의 전치사", "Preposizioni di luogo", "Yer edatları", "Preposisi Tempat", "คำบุพบทของสถานที่", "Przyimki miejsca", "De voorzetsels van plaats", "Prepositioner av plats", "Prepoziții de loc", "अधिकरण कारक", "Předložky místa", "位置介词", "位置介词", "Preposisjoner for sted", "Τις προθέσεις του τόπου", "Præpositioner af sted", "Paikan prepositiot", "מילות יחס של מקום", "\u099c\u09be\u09af\u09bc\u0997\u09be\u09b0 \u0985\u09ac\u09cd\u09af\u09af\u09bc", "Прийменники місця", "Hely elöljárószavai"),
	CollectiveNouns(1, "Collective Nouns", "cookies_pile", "", "Los sustantivos colectivos", "Les noms collectifs", "الأسماء الجامعة", "Kata benda kolektif", "Коллективные существительные", "Danh từ tập hợp", "die Kollektivnomen", "Substantivos coletivos", "しゅうごうめいし", "집합 명사", "i nomi collettivi", "Toplu isimler", "Penjodoh Bilangan", "คำนามรวม", "Rzeczowniki zbiorowe", "De collectieve zelfstandige naamwoorden", "Kollektiva substantiv", "Substantive colective", "समूहवाचक संज्ञा", "Hromadná podstatná jména", "集体名词", "集體名詞", "kollektive substantiver", "Συγκεντρωτικά ουσιαστικά", "Kollektive navneord", "Kollektiivisubstantiivit", "שמות קיבוציים", "সমষ্টিগত বিশেষ্য", "Збірні іменники", "Gyűjtő főnevek"),
	RoadSigns(1, "Road Signs", "traffic_signals_ahead", "", "Las señales de tráfico", "Les panneaux de signalisation", "إشارات الطريق", "Tanda-tanda jalan", "Дорожные знаки", "Biển báo giao thông", "die Verkehrszeichen", "Sinais rodoviários", "どうろひょうしき", "도로 표지판", "i segnaloi stradali", "Trafik işaretleri", "Tanda Jalan", "ป้ายถนน", "Znaki drogowe", "De verkeersborden", "Vägskyltar", "Indicatoare rutiere", "\u0938\u0921\u093c\u0915 \u0915\u0947 \u0938\u0902\u0915\u0947\u0924", "Cestní značky", "路标", "路標", "veiskilt", "Οδική σήμανση", "Vejskilte", "Katukyltit", "תמרורים", "রাস্তার চিহ্ন", "Дорожні знаки", "Útjelző táblák"),
	ConstructionMachinery(1, "Construction Machinery", "bulldozer", "", "La maquinaria de construcción", "Les machines de construction", "آلات البناء", "Mesin konstruksi", "Строительная техника", "Máy xây dựng", "die Baumaschinen", "Máquinas de construção", "けんせつきかい", "공사 단어", "i mezzi pesanti", "İnşaat Makineleri", "Mesin Pembinaan", "เครื่องจักรในงานก่อสร้าง", "Maszyny budowlane", "De bouwmachines", "Byggmaskiner", "Utilaje de construcție", "निर्माण मशीनरी", "Stavební stroje", "施工机械", "施工機械", "byggemaskiner", "Κατασκευαστικά Μηχανήματα", "Byggemaskiner", "Työkoneet", "מכונות בנייה", "নির্মাণকাজের যন্ত্রপাতি", "Будівельна техніка", "Építőipari gépek"),
	/**
	 * Both the sample word and the folder are empty strings in this row. getSampleWord and
	 * getFolder therefore return "" for CompoundNouns, and the same holds for the two rows after
	 * it.
	 */
	CompoundNouns(1, "Compound Nouns", "", "", "Los sustantivos compuestos", "Les noms composés", "أسماء مركبه", "Kata benda majemuk", "Сложные существительные", "Danh từ phức", "die zusammengesetzten Nomen", "Substantivos compostos", "複合名詞", "복합 명사", "Sostantivi composti", "Birleşik İsimler", "Kata nama majmuk", "คำนามประสม", "Rzeczowniki złożone", "De samengestelde zelfstandige naamwoorden", "Sammansatta substantiv", "Substantive compuse", "मिश्रित संज्ञा", "Složená podstatná jména", "复合名词", "複合名詞", "Sammensatte substantiv", "Σύνθετες λέξεις", "Sammensatte navneord", "Yhdistetyt substantiivit", "שמות עצם מורכבים", "যৌগিক বিশেষ্য", "Складові іменники", "Összetett névszók"),
	IrregularPlurals(1, "Irregular Plurals", "", "", "Los plurales irregulares", "Les pluriels irréguliers", "صيغ الجمع غير النظامية", "Jamak Tidak Beraturan", "Неправильные множественные числа", "Danh từ số nhiều", "die zusammengesetzten Nomen", "Plurals Irregulares", "不規則な複数形", "불규칙 복수", "Plurali irregolari", "Düzensiz Çoğullar", "Jamak Tidak Beraturan", "พหูพจน์ผิดปกติ", "Nieregularne liczby mnogie", "De onregelmatige meervouden", "Oregelbundna plural", "Pluraluri neregulate", "अनियमित बहुवचन", "Nepravidelná množná čísla", "不规则复数", "不規則復數", "Uregelmessige flertallsformer", "Ανώμαλοι πληθυντικοί", "Uregelmæssige flertalsformer", "Epäsäännölliset monikot", "לא סדירים רבים", "\u0985\u09a8\u09bf\u09af\u09bc\u09ae\u09bf\u09a4 \u09ac\u09b9\u09c1\u09ac\u099a\u09a8", "Множини", "Szabálytalan többes szám"),
	/**
	 * The semicolon after the last constant ends the constant list. Java requires it before any
	 * field or method can be declared in the enum body.
	 */
	PairOfPictures(1, "Pair Of Pictures", "", "", "Pareja de cuadros", "Trouver la bonne image", "البحث عن الصورة الصحيحة", "Temukan gambar yang benar", "Найдите правильное изображение", "Cặp hình", "Bilder-Paar", "Par de quadros", "ペアの写真", "사진 한 켤레", "Coppia di immagini", "Resim Çifti", "Sepasang Gambar", "คู่ของรูปภาพ", "Para obrazów", "Het paar afbeeldingen", "Par Bilder", "Pereche de Poze", "\u091a\u093f\u0924\u094d\u0930\u094b\u0902 \u0915\u0940 \u091c\u094b\u0921\u093c\u0940", "Pár Obrázků", "一对图片", "一對圖片", "Par Bilder", "Ζεύγος εικόνων", "Par Billeder", "Pari Kuvia", "זוג תמונות", "\u099b\u09ac\u09bf \u099c\u09cb\u09a1\u09bc\u09be", "Пара картинок", "Pár kép");
	
	/**
	 * Holds the first constructor argument. The shown rows use 0 for the first block and 1 for the
	 * block from HealthyBreakfast onward.
	 */
	private int group;
	/**
	 * The English display title, which can differ from the constant name, for example "Office
	 * Supplies" for Stationery.
	 */
	private String title; 
	/**
	 * One word per category, for example "watermelon" for Fruits. Some group 1 rows store an empty
	 * string.
	 */
	private String sampleWord;
	/**
	 * A per-category key typed out in each row, for example "fruit" for Fruits. Most group 1 rows
	 * store an empty string.
	 */
	private String folder;
	/**
	 * First of the thirty translated names. The field order from here down matches the
	 * constructor's parameter order, so each row's fifth argument lands here.
	 */
	private String spanishName;
	private String frenchName;
	/**
	 * Holds the Arabic text exactly as written in the literal, with no direction marks added by
	 * this class.
	 */
	private String arabicName;
	private String indonesianName;
	private String russianName;
	private String vietnameseName;
	private String germanName;
	private String portugueseName;
	/**
	 * Holds the Japanese value as written; rows mix kana, katakana and kanji, and LivingRoom
	 * includes full-width parentheses.
	 */
	private String japaneseName;
	private String koreanName;
	private String italianName;
	private String turkishName;
	/**
	 * For Colors this holds "Warna", the same string as indonesianName, so equal values across
	 * columns are possible.
	 */
	private String malayName;
	private String thaiName;
	private String polishName;
	private String dutchName;
	private String swedishName;
	private String romanianName;
	private String hindiName;
	private String czechName;
	/**
	 * Holds the simplified Chinese form, for example "颜色" for Colors.
	 */
	private String chineseName;
	/**
	 * Holds the traditional Chinese form, for example "顏色" for Colors. For Fruits both Chinese
	 * columns hold "水果".
	 */
	private String chineseTraditionalName;
	private String norwegianName;
	private String greekName;
	private String danishName;
	private String finnishName;
	private String hebrewName;
	private String bengaliName;
	private String ukrainianName;
	/**
	 * Last field; the constructor's final parameter lands here, for example "Színek" for Colors.
	 */
	private String hungarianName;

	

	/**
	 * Returns the Norwegian name, for example "farger" for Colors and "tall" for Numbers. Like
	 * every getter here, it is final, so no constant-specific class body can override it.
	 */
	public final String getNorwegianName() {
		return norwegianName;
	}
	/**
	 * Returns the Polish name, for example "Kolory" for Colors.
	 */
	public final String getPolishName() {
		return polishName;
	}
	/**
	 * Returns the Portuguese name, for example "Cores" for Colors and "Esportes" for Sport.
	 */
	public final String getPortugueseName() {
		return portugueseName;
	}
	/**
	 * Returns the Romanian name, for example "Culori" for Colors.
	 */
	public final String getRomanianName() {
		return romanianName;
	}

	/**
	 * Returns the Russian name, for example "Цвета" for Colors.
	 */
	public final String getRussianName() {
		return russianName;
	}

	/**
	 * Returns the Spanish name, for example "Los colores" for Colors and "Los números" for
	 * Numbers.
	 */
	public final String getSpanishName() {
		return spanishName;
	}

	/**
	 * Returns the Swedish name, for example "Färger" for Colors.
	 */
	public final String getSwedishName() {
		return swedishName;
	}
	/**
	 * Returns the Thai name, for example "สี" for Colors.
	 */
	public final String getThaiName() {
		return thaiName;
	}
	/**
	 * Returns the display title rather than name(), so BodyParts yields "Body Parts" and Sport
	 * yields "Sports".
	 */
	public final String getTitle() {
		return title;
	}
	/**
	 * Returns the Turkish name, for example "Renkler" for Colors.
	 */
	public final String getTurkishName() {
		return turkishName;
	}
	/**
	 * Returns the Ukrainian name, for example "Кольори" for Colors.
	 */
	public final String getUkrainianName() {
		return ukrainianName;
	}
	/**
	 * Returns the Vietnamese name, for example "Màu sắc" for Colors.
	 */
	public final String getVietnameseName() {
		return vietnameseName;
	}
	/**
	 * Returns the Arabic name, for example "الألوان" for Colors.
	 */
	public final String getArabicName() {
		return arabicName;
	}
	

	/**
	 * Returns the stored key as written, for example "fruit" for Fruits and "" for SummerTime.
	 * Nothing here derives or normalizes it.
	 */
	public final String getFolder() {
		return folder;
	}
	public final String getBengaliName() {
		return bengaliName;
	}
	/**
	 * Returns the simplified Chinese name, for example "颜色" for Colors.
	 */
	public final String getChineseName() {
		return chineseName;
	}
	/**
	 * Returns the traditional Chinese name, for example "顏色" for Colors. It may equal
	 * getChineseName, as for Fruits.
	 */
	public final String getChineseTraditionalName() {
		return chineseTraditionalName;
	}

	/**
	 * Returns the Czech name, for example "barvy" for Colors.
	 */
	public final String getCzechName() {
		return czechName;
	}

	/**
	 * Returns the Danish name, for example "Farver" for Colors.
	 */
	public final String getDanishName() {
		return danishName;
	}

	/**
	 * Returns the Dutch name, for example "De kleuren" for Colors.
	 */
	public final String getDutchName() {
		return dutchName;
	}

	/**
	 * Returns the Finnish name, for example "Värit" for Colors.
	 */
	public final String getFinnishName() {
		return finnishName;
	}

	/**
	 * Returns the French name, for example "Les couleurs" for Colors.
	 */
	public final String getFrenchName() {
		return frenchName;
	}

	/**
	 * Returns the German name, for example "die Farben" for Colors.
	 */
	public final String getGermanName() {
		return germanName;
	}

	/**
	 * Returns the Greek name, for example "Χρώματα" for Colors.
	 */
	public final String getGreekName() {
		return greekName;
	}

	/**
	 * Returns the group number: 0 for Colors and 1 for HealthyBreakfast.
	 */
	public final int getGroup() {
		return group;
	}

	/**
	 * Returns the Hebrew name, for example "צבעים" for Colors.
	 */
	public final String getHebrewName() {
		return hebrewName;
	}

	/**
	 * Returns the Hindi name, for example "रंग" for Colors.
	 */
	public final String getHindiName() {
		return hindiName;
	}

	/**
	 * Returns the Hungarian name, for example "Színek" for Colors.
	 */
	public final String getHungarianName() {
		return hungarianName;
	}

	/**
	 * Returns the sample word, for example "two" for Numbers and "" for CompoundNouns.
	 */
	public final String getSampleWord() {
		return sampleWord;
	}
	/**
	 * Returns the Indonesian name, for example "Warna" for Colors, which is also the Malay value
	 * there.
	 */
	public final String getIndonesianName() {
		return indonesianName;
	}
	/**
	 * Returns the Italian name, for example "i colori" for Colors.
	 */
	public final String getItalianName() {
		return italianName;
	}
	/**
	 * Returns the Japanese name, for example "いろ" for Colors.
	 */
	public final String getJapaneseName() {
		return japaneseName;
	}
	/**
	 * Returns the Korean name, for example "색깔" for Colors.
	 */
	public final String getKoreanName() {
		return koreanName;
	}
	/**
	 * Returns the Malay name, for example "Warna" for Colors, matching getIndonesianName for that
	 * row.
	 */
	public final String getMalayName() {
		return malayName;
	}

	/**
	 * Enum constructors are implicitly private, so only the constant rows above call this. Each of
	 * the 34 parameters is copied straight into the field of the same name with no checks. An
	 * empty string or any other value is stored as given, and a null literal would be stored too.
	 * Parameter order defines the meaning of each column in every row.
	 */
	VocabularyCategory(int group, String title, String sampleWord, String folder, String spanishName, String frenchName, String arabicName, String indonesianName, String russianName, String vietnameseName, String germanName, String portugueseName, String japaneseName, String koreanName, String italianName, String turkishName, String malayName, String thaiName, String polishName, String dutchName, String swedishName, String romanianName, String hindiName, String czechName, String chineseName, String chineseTraditionalName, String norwegianName, String greekName, String danishName, String finnishName, String hebrewName, String bengaliName, String ukrainianName, String hungarianName) {
		// Each assignment is independent, so their order here has no effect. What matters is that
		// every parameter reaches its matching field.
		this.group = group;
		this.title = title;
		this.sampleWord = sampleWord;
		// Stored as given, including the empty strings passed by the group 1 rows.
		this.folder = folder;
		// From here the thirty language assignments follow the parameter list one to one.
		this.spanishName = spanishName;
		this.frenchName = frenchName;
		this.arabicName = arabicName;
		this.indonesianName = indonesianName;
		this.russianName = russianName;
		this.vietnameseName = vietnameseName;
		this.germanName = germanName;
		this.portugueseName = portugueseName;
		this.japaneseName = japaneseName;
		this.koreanName = koreanName;
		this.italianName = italianName;
		this.turkishName = turkishName;
		this.malayName = malayName;
		this.thaiName = thaiName;
		this.polishName = polishName;
		this.dutchName = dutchName;
		this.swedishName = swedishName;
		this.romanianName = romanianName;
		this.hindiName = hindiName;
		this.czechName = czechName;
		this.chineseName = chineseName;
		this.chineseTraditionalName = chineseTraditionalName;
		this.norwegianName = norwegianName;
		this.greekName = greekName;
		this.danishName = danishName;
		this.finnishName = finnishName;
		this.hebrewName = hebrewName;
		this.bengaliName = bengaliName;
		this.ukrainianName = ukrainianName;
		// Last assignment; every field now holds its row's value for the rest of the program.
		this.hungarianName = hungarianName;
	}


}
